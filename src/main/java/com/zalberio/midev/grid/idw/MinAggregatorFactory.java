package com.zalberio.midev.grid.idw;

/**
 * Creates a new {@link com.zalberio.midev.grid.idw.MinAggregator} instance.
 */
public final class MinAggregatorFactory implements IGridAggregatorFactory
{
    /**
     * Create a new {@link com.zalberio.midev.grid.idw.MinAggregator} instance.
     */
    @Override
    public IGridAggregator createAggregator()
    {
        return new MinAggregator();
    }
}
