package com.zalberio.midev.language.filter;

import com.zalberio.midev.language.AbstractOperatorCapability;

/**
 * The table can run logical filters with the given operators.
 */
public final class LogicalFilterCapability extends AbstractOperatorCapability<LogicalOperator>
{
    /**
     * The public constructor and build give the same result; either takes the supported operators.
     */
    public LogicalFilterCapability(LogicalOperator... operators)
    {
        super(operators);
    }

    public static LogicalFilterCapability build(LogicalOperator... operators)
    {
        return new LogicalFilterCapability(operators);
    }
}
