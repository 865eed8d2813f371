package com.zalberio.midev.grid.idw;

/**
 * Creates an {@link IGridAggregator} instance.
 */
public interface IGridAggregatorFactory
{
    /**
     * Create a new instance of an {@link IGridAggregator}.
     * @return the new instance
     */
    public IGridAggregator createAggregator();
}
