/*
 * Supplies one shared marker for same-value aggregation support; the private constructor leaves
 * the eager INSTANCE, returned by getInstance, as the only object of this class.
 */
package com.zalberio.midev.language.aggregation;

import com.zalberio.midev.language.AbstractCapability;

/**
 * The table can run same-value aggregations.
 */
public final class SameAggregationCapability extends AbstractCapability
{
    private static final SameAggregationCapability INSTANCE = new SameAggregationCapability();

    private SameAggregationCapability()
    {
    }

    public static SameAggregationCapability getInstance()
    {
        return INSTANCE;
    }
}
