/*
 * Supplies a single shared marker for count-distinct aggregation support, kept apart from
 * count-all; the private constructor makes the eager INSTANCE from getInstance the only object.
 */
package com.zalberio.midev.language.aggregation;

import com.zalberio.midev.language.AbstractCapability;

/**
 * The table can run count-distinct aggregations.
 */
public final class CountDistinctAggregationCapability extends AbstractCapability
{
    private static final CountDistinctAggregationCapability INSTANCE = new CountDistinctAggregationCapability();

    private CountDistinctAggregationCapability()
    {
    }

    public static CountDistinctAggregationCapability getInstance()
    {
        return INSTANCE;
    }
}
