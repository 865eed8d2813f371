package com.zalberio.midev.raster.core;

/**
 * A raster data set, as the value of a raster attribute.
 */
public interface IRasterDataset
{
}
