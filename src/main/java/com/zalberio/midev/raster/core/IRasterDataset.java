package com.zalberio.midev.raster.core;

import com.zalberio.midev.coordsys.CoordSys;

import java.awt.Dimension;

/**
 * A raster data set, as the value of a raster attribute.
 */
public interface IRasterDataset
{
    /**
     * @return the coordinate system of the raster's map coordinates.
     */
    CoordSys getCoordSys();

    /**
     * @return the registration of the raster's pixels in map coordinates.
     */
    RasterRegistrationInfo getRasterRegistrationInfo();

    /**
     * @return the size of the raster in pixels.
     */
    Dimension getDimension();

    /**
     * @return the name of the raster file, or null when the raster has no file.
     */
    String getFileName();

    /**
     * Releases the resources held by the raster; it must not be used afterwards.
     */
    void dispose();
}
