package com.zalberio.midev.grid.idw;

import com.zalberio.midev.feature.IAttributeValue;

/**
 * Aggregates a series of values.
 */
public interface IGridAggregator
{
    /**
     * Call this for each value to aggregate.
     * @param value the value to aggregate.
     */
    public void aggregate(IAttributeValue value);

    /**
     * Called when all values have been aggregated.
     */
    public IAttributeValue getResult();
}
