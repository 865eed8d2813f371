package com.zalberio.midev.grid.idw;

import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.accumulate.NumericAccumulator;
import com.zalberio.midev.feature.impl.AllType;

/**
 * Aggregates values by calculating the average.
 */
public final class AvgAggregator implements IGridAggregator
{
    /**
     * Each aggregator owns its own accumulator, so one instance gathers the values of exactly one
     * grid cell and is never shared between cells.
     */
    private final NumericAccumulator m_accumulator;

    public AvgAggregator()
    {
        m_accumulator = new NumericAccumulator();
    }

    /**
     * Aggregate the specified numeric value.
     * @param numericValue the value
     */
    @Override
    public void aggregate(IAttributeValue numericValue)
    {
        m_accumulator.accumulate(numericValue);
    }

    /**
     * Retrieve the result of this aggregation.
     * @return an AllType instance holding the average.
     */
    @Override
    public IAttributeValue getResult()
    {
        // A fresh AllType is returned each call, so callers may keep the result without it
        // changing on later aggregation.
        AllType value = new AllType();
        m_accumulator.getAvg(value);
        return value;
    }
}
