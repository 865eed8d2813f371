/*
 * Offers a single shared marker for minimum-bounding-rectangle aggregation support; the
 * constructor is private, so getInstance always returns the one eagerly created INSTANCE.
 */
package com.zalberio.midev.language.aggregation;

import com.zalberio.midev.language.AbstractCapability;

/**
 * The table can run minimum-bounding-rectangle aggregations.
 */
public final class MbrAggregationCapability extends AbstractCapability
{
    private static final MbrAggregationCapability INSTANCE = new MbrAggregationCapability();

    private MbrAggregationCapability()
    {
    }

    public static MbrAggregationCapability getInstance()
    {
        return INSTANCE;
    }
}
