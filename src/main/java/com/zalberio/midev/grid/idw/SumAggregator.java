package com.zalberio.midev.grid.idw;

import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.accumulate.NumericAccumulator;
import com.zalberio.midev.feature.impl.AllType;

/**
 * Aggregates values by summing them.
 */
public final class SumAggregator implements IGridAggregator
{
    private final NumericAccumulator m_accumulator;

    public SumAggregator()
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
     * @return an AllType instance holding the sum.
     */
    @Override
    public IAttributeValue getResult()
    {
        IAttributeValue value = new AllType();
        m_accumulator.getSum(value);
        return value;
    }
}
