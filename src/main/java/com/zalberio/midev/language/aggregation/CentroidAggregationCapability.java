/*
 * Provides a single shared marker for centroid aggregation support; the private constructor leaves
 * the eagerly created INSTANCE, returned by getInstance, as the only object.
 */
package com.zalberio.midev.language.aggregation;

import com.zalberio.midev.language.AbstractCapability;

/**
 * The table can run centroid aggregations.
 */
public final class CentroidAggregationCapability extends AbstractCapability
{
    private static final CentroidAggregationCapability INSTANCE = new CentroidAggregationCapability();

    private CentroidAggregationCapability()
    {
    }

    public static CentroidAggregationCapability getInstance()
    {
        return INSTANCE;
    }
}
