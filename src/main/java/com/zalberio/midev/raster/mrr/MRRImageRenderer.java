/*
 * Wraps an MRRRenderer for one file and layer, drawing a window of the raster into an image and
 * building legend inflections. The lifetime of the native handle is delegated to the renderer
 * through openHandle and closeHandle. Rendering passes the destination size in whole pixels and
 * the source window in raster units, then applies the grid style converted to a raster style.
 */
package com.zalberio.midev.raster.mrr;

import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.raster.core.RasterHandlerUtilities;
import com.zalberio.midev.raster.mrr.renderer.layer.IMRRLayer;
import com.zalberio.midev.raster.mrr.renderer.legend.MRRInflectionBuilder;
import com.zalberio.midev.style.IGridStyle;
import com.zalberio.midev.style.Inflection;
import com.zalberio.midev.style.InflectionValue;
import com.zalberio.midev.style.StyleUtilities;
import com.zalberio.midev.util.DoubleRect;

import java.awt.Color;
import java.awt.image.RenderedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A Wrapper for {@link MRRRenderer} that renders a layer of an MRR file and builds its legend inflections.
 */
final class MRRImageRenderer implements ICacheableMRRObject, IMRRImageRenderer {

    private static final Logger LOG = Logger.getInstance(MRRImageRenderer.class);

    private final MRRRenderer m_MRRRenderer;
    private final String m_rasterFilePath;
    private final IMRRLayer m_layer;

    MRRImageRenderer(final File mrrFile, final IMRRLayer layer) {
        m_layer = layer;
        m_MRRRenderer = new MRRRenderer(mrrFile, m_layer);
        m_rasterFilePath = mrrFile.getAbsolutePath();
    }

    public void openHandle() {
        m_MRRRenderer.openHandle();
    }

    @Override
    public void closeHandle() {
        m_MRRRenderer.closeHandle();
    }

    public RenderedImage getRenderedImage(final DoubleRect origSourceRect,
                                          final DoubleRect origDestRect, final IGridStyle gridStyle) {

        // The destination size is truncated: a destination running from 0.0 to 256.9 gives 256
        // pixels, while the source window stays fractional.
        final int destWidth = (int)(origDestRect.getMaxX() - origDestRect.getMinX());
        final int destHeight = (int)(origDestRect.getMaxY() - origDestRect.getMinY());
        final double sourceWidth = origSourceRect.getMaxX() - origSourceRect.getMinX();
        final double sourceHeight = origSourceRect.getMaxY() - origSourceRect.getMinY();
        final double minX = origSourceRect.getMinX();
        final double minY = origSourceRect.getMinY();
        // renderMRR receives the output size, then the source window size, then its minimum
        // corner, in that order.
        RenderedImage image = m_MRRRenderer.renderMRR(destWidth, destHeight, sourceWidth,
                sourceHeight, minX, minY);
        // The style is applied to the rendered image afterwards rather than by the native
        // renderer.
        return RasterHandlerUtilities.applyRasterStyle(image, StyleUtilities.convertToRasterStyle(gridStyle));
    }

    public List<Inflection> getInflectionList() {
        final List<Inflection> inflectionList = new ArrayList<>();
        // A new inflection builder reads the file by path on each call; nothing is cached here.
        List<InflectionPoint> inflectionPoints = new MRRInflectionBuilder(m_rasterFilePath, m_layer).getInflections();
        for (InflectionPoint inflectionPoint : inflectionPoints) {
            InflectionPoint.InflectionPointType inflectionPointType = inflectionPoint.getType();
            Color color = inflectionPoint.getColor();
            // Only DOUBLE and STRING points are converted; a point of any other type is skipped
            // and adds nothing to the list.
            switch (inflectionPointType) {
                case DOUBLE: {
                    double doubleVal = inflectionPoint.getDouble();
                    inflectionList.add(new Inflection(new InflectionValue(doubleVal), color));
                    break;
                }
                case STRING: {
                    String strVal = inflectionPoint.getString();
                    inflectionList.add(new Inflection(new InflectionValue(strVal), color));
                    break;
                }
            }
        }
        return inflectionList;
    }

}
