package com.zalberio.midev.grid.idw;

/**
 * Creates a new {@link com.zalberio.midev.grid.idw.MaxAggregator} instance.
 */
public final class MaxAggregatorFactory implements IGridAggregatorFactory
{
    /**
     * Create a new {@link com.zalberio.midev.grid.idw.MaxAggregator} instance.
     */
    @Override
    public IGridAggregator createAggregator()
    {
        return new MaxAggregator();
    }
}
