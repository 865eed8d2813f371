package com.zalberio.midev.grid.idw;

/**
 * Creates a new {@link AvgAggregator} instance.
 */
public final class AvgAggregatorFactory implements IGridAggregatorFactory
{
    /**
     * Create a new {@link AvgAggregator} instance.
     */
    @Override
    public IGridAggregator createAggregator()
    {
        // A new aggregator per call is required because the builder keeps one per grid cell.
        return new AvgAggregator();
    }
}
