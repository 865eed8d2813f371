package com.zalberio.midev.grid.idw;

/**
 * Creates a new {@link CountAggregator} instance.
 */
public final class CountAggregatorFactory implements IGridAggregatorFactory
{
    /**
     * Create a new {@link CountAggregator} instance.
     */
    @Override
    public IGridAggregator createAggregator()
    {
        // Each call returns a separate counter, one for each grid cell.
        return new CountAggregator();
    }
}
