/*
 * Offers a single shared marker for sum aggregation support; because the constructor is private,
 * getInstance always returns the one eager INSTANCE.
 */
package com.zalberio.midev.language.aggregation;

import com.zalberio.midev.language.AbstractCapability;

/**
 * The table can run sum aggregations.
 */
public final class SumAggregationCapability extends AbstractCapability
{
    private static final SumAggregationCapability INSTANCE = new SumAggregationCapability();

    private SumAggregationCapability()
    {
    }

    public static SumAggregationCapability getInstance()
    {
        return INSTANCE;
    }
}
