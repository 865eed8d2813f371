/*
 * Provides one shared marker for mode aggregation support; the constructor is private, so the
 * eager INSTANCE from getInstance is the only object.
 */
package com.zalberio.midev.language.aggregation;

import com.zalberio.midev.language.AbstractCapability;

/**
 * The table can run mode aggregations.
 */
public final class ModeAggregationCapability extends AbstractCapability
{
    private static final ModeAggregationCapability INSTANCE = new ModeAggregationCapability();

    private ModeAggregationCapability()
    {
    }

    public static ModeAggregationCapability getInstance()
    {
        return INSTANCE;
    }
}
