package com.zalberio.midev.raster.core;

import com.zalberio.midev.graphics.RasterInterpolationMode;
import com.zalberio.midev.style.IRasterStyle;
import com.zalberio.midev.util.DoubleRect;

import java.awt.Graphics2D;
import java.io.IOException;

/**
 * A raster image that draws itself.
 */
public interface IRasterFormatDataset extends IRasterDataset
{
    /**
     * Draws a part of the raster.
     *
     * @param graphics the graphics to draw on
     * @param sourceRect the part of the raster to draw, in pixels; null for the whole raster
     * @param destRect where to draw it, in the graphics' coordinates
     * @param rasterStyle the style to draw with; may be null
     * @param interpolationMode how to resample the raster
     * @throws IOException if the raster can't be read
     */
    void render(Graphics2D graphics, DoubleRect sourceRect, DoubleRect destRect, IRasterStyle rasterStyle,
            RasterInterpolationMode interpolationMode) throws IOException;
}
