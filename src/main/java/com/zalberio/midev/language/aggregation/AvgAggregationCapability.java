/*
 * Gives one shared marker for average aggregation support: the constructor is private, so the
 * eager INSTANCE field is the only object and getInstance always returns it.
 */
package com.zalberio.midev.language.aggregation;

import com.zalberio.midev.language.AbstractCapability;

/**
 * The table can run average aggregations.
 */
public final class AvgAggregationCapability extends AbstractCapability
{
    private static final AvgAggregationCapability INSTANCE = new AvgAggregationCapability();

    private AvgAggregationCapability()
    {
    }

    public static AvgAggregationCapability getInstance()
    {
        return INSTANCE;
    }
}
