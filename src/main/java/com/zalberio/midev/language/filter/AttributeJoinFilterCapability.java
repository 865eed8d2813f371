package com.zalberio.midev.language.filter;

import com.zalberio.midev.language.AbstractOperatorCapability;

/**
 * The table can run attribute join filters with the given comparison operators.
 */
public final class AttributeJoinFilterCapability extends AbstractOperatorCapability<ComparisonOperator>
{
    /**
     * Only the listed operators may join attributes. Passing ComparisonOperator.ALL allows every
     * one; build does the same as this constructor.
     */
    public AttributeJoinFilterCapability(ComparisonOperator... operators)
    {
        super(operators);
    }

    public static AttributeJoinFilterCapability build(ComparisonOperator... operators)
    {
        return new AttributeJoinFilterCapability(operators);
    }
}
