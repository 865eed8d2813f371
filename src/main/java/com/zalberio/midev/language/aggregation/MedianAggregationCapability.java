/*
 * Supplies one shared marker for median aggregation support; with a private constructor, the
 * eagerly created INSTANCE returned by getInstance is the only object.
 */
package com.zalberio.midev.language.aggregation;

import com.zalberio.midev.language.AbstractCapability;

/**
 * The table can run median aggregations.
 */
public final class MedianAggregationCapability extends AbstractCapability
{
    private static final MedianAggregationCapability INSTANCE = new MedianAggregationCapability();

    private MedianAggregationCapability()
    {
    }

    public static MedianAggregationCapability getInstance()
    {
        return INSTANCE;
    }
}
