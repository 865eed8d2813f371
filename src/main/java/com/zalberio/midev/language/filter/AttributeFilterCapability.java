package com.zalberio.midev.language.filter;

import com.zalberio.midev.language.AbstractOperatorCapability;

/**
 * The table can run attribute filters with the given comparison operators.
 */
public final class AttributeFilterCapability extends AbstractOperatorCapability<ComparisonOperator>
{
    /**
     * Only the listed operators are supported. Passing ComparisonOperator.ALL supports every one,
     * and build does the same as this constructor.
     */
    public AttributeFilterCapability(ComparisonOperator... operators)
    {
        super(operators);
    }

    public static AttributeFilterCapability build(ComparisonOperator... operators)
    {
        return new AttributeFilterCapability(operators);
    }
}
