package com.zalberio.midev.raster.core;

import java.io.Serializable;

/**
 * Raster dataset metadata.  Contains raw metadata derived from image header information.
 * Depending on the raster format, other metadata elements may be present.
 */
public interface IRasterMetadata<T> extends Serializable {
    /**
     * Get the width of the raster image in pixels
     * @return the width of the image
     */
    int getWidth();

    /**
     * Get the height of the raster image in pixels
     * @return the height of the image
     */
    int getHeight();

    /**
     * Determine whether the metadata is for a grid type
     * @return true if the type is grid
     */
    boolean isGrid();

    /**
     * Get alternative raster info for the dataset.
     * @return the raster info
     */
    T getRasterInfo();
}
