/*
 * Provides one shared marker for maximum aggregation support; the private constructor leaves the
 * eager INSTANCE, handed out by getInstance, as its only object.
 */
package com.zalberio.midev.language.aggregation;

import com.zalberio.midev.language.AbstractCapability;

/**
 * The table can run maximum aggregations.
 */
public final class MaxAggregationCapability extends AbstractCapability
{
    private static final MaxAggregationCapability INSTANCE = new MaxAggregationCapability();

    private MaxAggregationCapability()
    {
    }

    public static MaxAggregationCapability getInstance()
    {
        return INSTANCE;
    }
}
