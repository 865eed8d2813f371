package com.zalberio.midev.grid.idw;

/**
 * Creates a new {@link SumAggregator} instance.
 */
public final class SumAggregatorFactory implements IGridAggregatorFactory
{
    /**
     * Create a new {@link SumAggregator} instance.
     */
    @Override
    public IGridAggregator createAggregator()
    {
        return new SumAggregator();
    }
}
