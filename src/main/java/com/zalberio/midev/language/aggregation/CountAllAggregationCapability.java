/*
 * Offers one shared marker for count-all aggregation support; no other object can be made, as the
 * constructor is private and getInstance returns INSTANCE.
 */
package com.zalberio.midev.language.aggregation;

import com.zalberio.midev.language.AbstractCapability;

/**
 * The table can run count-all aggregations.
 */
public final class CountAllAggregationCapability extends AbstractCapability
{
    private static final CountAllAggregationCapability INSTANCE = new CountAllAggregationCapability();

    private CountAllAggregationCapability()
    {
    }

    public static CountAllAggregationCapability getInstance()
    {
        return INSTANCE;
    }
}
