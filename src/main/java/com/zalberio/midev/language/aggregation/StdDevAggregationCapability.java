/*
 * Provides one shared marker for standard-deviation aggregation support; the private constructor
 * makes the eager INSTANCE handed out by getInstance the only object.
 */
package com.zalberio.midev.language.aggregation;

import com.zalberio.midev.language.AbstractCapability;

/**
 * The table can run standard-deviation aggregations.
 */
public final class StdDevAggregationCapability extends AbstractCapability
{
    private static final StdDevAggregationCapability INSTANCE = new StdDevAggregationCapability();

    private StdDevAggregationCapability()
    {
    }

    public static StdDevAggregationCapability getInstance()
    {
        return INSTANCE;
    }
}
