package com.zalberio.midev.raster.mrr;

import com.zalberio.midev.style.IGridStyle;
import com.zalberio.midev.style.Inflection;
import com.zalberio.midev.util.DoubleRect;

import java.awt.image.RenderedImage;
import java.util.List;

/**
 * Draws an MRR raster with one layer style.
 */
interface IMRRImageRenderer
{
    /**
     * @param sourceRect the part of the raster to draw, in map coordinates
     * @param destRect the size to draw it at, in pixels
     */
    RenderedImage getRenderedImage(DoubleRect sourceRect, DoubleRect destRect, IGridStyle gridStyle);

    /**
     * Unlike getRenderedImage, this takes no style argument, so the list is fixed by the renderer
     * itself.
     */
    List<Inflection> getInflectionList();
}
