/*
 * Offers a single shared marker for order-by aggregation support; since the constructor is
 * private, getInstance always returns the one eagerly created INSTANCE.
 */
package com.zalberio.midev.language.aggregation;

import com.zalberio.midev.language.AbstractCapability;

/**
 * The table can run order-by aggregations.
 */
public final class OrderByAggregationCapability extends AbstractCapability
{
    private static final OrderByAggregationCapability INSTANCE = new OrderByAggregationCapability();

    private OrderByAggregationCapability()
    {
    }

    public static OrderByAggregationCapability getInstance()
    {
        return INSTANCE;
    }
}
