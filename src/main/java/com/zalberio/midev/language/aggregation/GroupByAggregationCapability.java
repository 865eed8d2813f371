/*
 * Gives one shared marker for group-by aggregation support; because the constructor is private,
 * getInstance always returns the same eagerly created INSTANCE.
 */
package com.zalberio.midev.language.aggregation;

import com.zalberio.midev.language.AbstractCapability;

/**
 * The table can run group-by aggregations.
 */
public final class GroupByAggregationCapability extends AbstractCapability
{
    private static final GroupByAggregationCapability INSTANCE = new GroupByAggregationCapability();

    private GroupByAggregationCapability()
    {
    }

    public static GroupByAggregationCapability getInstance()
    {
        return INSTANCE;
    }
}
