package com.zalberio.midev.grid.idw;

import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.accumulate.NumericAccumulator;
import com.zalberio.midev.feature.impl.AllType;

/**
 * Aggregates values by finding the maximum value.
 */
public final class MaxAggregator implements IGridAggregator
{
    private final NumericAccumulator m_accumulator;

    public MaxAggregator()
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
     * @return an AllType instance holding the maximum.
     */
    @Override
    public IAttributeValue getResult()
    {
        AllType value = new AllType();
        m_accumulator.getMax(value);
        return value;
    }
}
