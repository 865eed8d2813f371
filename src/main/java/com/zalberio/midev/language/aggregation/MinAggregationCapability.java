/*
 * Gives a single shared marker for minimum aggregation support; the private constructor means
 * getInstance always hands out the same eager INSTANCE.
 */
package com.zalberio.midev.language.aggregation;

import com.zalberio.midev.language.AbstractCapability;

/**
 * The table can run minimum aggregations.
 */
public final class MinAggregationCapability extends AbstractCapability
{
    private static final MinAggregationCapability INSTANCE = new MinAggregationCapability();

    private MinAggregationCapability()
    {
    }

    public static MinAggregationCapability getInstance()
    {
        return INSTANCE;
    }
}
