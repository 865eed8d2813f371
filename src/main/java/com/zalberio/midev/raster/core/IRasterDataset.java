package com.zalberio.midev.raster.core;

import java.awt.Dimension;

/**
 * A raster data set, as the value of a raster attribute.
 */
public interface IRasterDataset
{
    /**
     * @return the width and height of the raster in pixels.
     */
    Dimension getDimension();

    /**
     * @return the file the raster is read from.
     */
    String getFileName();
}
