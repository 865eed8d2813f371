package com.zalberio.midev.grid.idw;

import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.accumulate.NumericAccumulator;
import com.zalberio.midev.feature.impl.AllType;

/**
 * Aggregates values by counting the number of values.
 */
public final class CountAggregator implements IGridAggregator
{
    /**
     * The accumulator is private to this instance, so each grid cell keeps its own count.
     */
    private final NumericAccumulator m_accumulator;

    public CountAggregator()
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
     * @return an AllType instance holding an integer.
     */
    @Override
    public IAttributeValue getResult()
    {
        // The result holds how many values were aggregated, not their magnitude, so it stays the
        // same whatever the values are.
        AllType type = new AllType();
        m_accumulator.getCount(type);
        return type;
    }
}
