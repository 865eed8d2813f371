/*
 * Gives a single shared marker for scale aggregation support; with the constructor private,
 * getInstance always returns the same eagerly created INSTANCE object.
 */
package com.zalberio.midev.language.aggregation;

import com.zalberio.midev.language.AbstractCapability;

/**
 * The table can run scale aggregations.
 */
public final class ScaleAggregationCapability extends AbstractCapability
{
    private static final ScaleAggregationCapability INSTANCE = new ScaleAggregationCapability();

    private ScaleAggregationCapability()
    {
    }

    public static ScaleAggregationCapability getInstance()
    {
        return INSTANCE;
    }
}
