/*
 * Presents a grid as a JAI image whose pixels are sRGB colours interpolated between the style's
 * inflections. The image is a single tile the size of the grid, and its pixels are computed on the
 * first getTile call and cached. Later calls reuse that raster, so changes to the grid or style
 * made afterwards are not shown. The inflection list is read once, when the image is constructed.
 * The list must contain at least one entry, and the colour search expects inflection values in
 * ascending order.
 */
package com.zalberio.midev.grid;

import com.zalberio.midev.style.IGridStyle;
import com.zalberio.midev.style.Inflection;
import com.zalberio.midev.style.rendering.CanvasDefaults;

import java.awt.Color;
import java.awt.Point;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.List;

import javax.media.jai.PlanarImage;

public final class GridPlanarImage extends PlanarImage {

    /**
     * Gives the null colour to use when the style does not set one.
     */
    private static final IGridStyle DEFAULT_GRID_STYLE = CanvasDefaults.getDefaultGridStyle();
    private static final ColorSpace COLOR_SPACE = ColorSpace.getInstance(ColorSpace.CS_sRGB);

    private final IGridStyle m_gridStyle;
    private final Grid m_grid;
    private final List<Inflection> m_inflections;
    private WritableRaster m_raster;

    public GridPlanarImage(IGridStyle gridStyle, Grid grid) {
        m_gridStyle = gridStyle;
        m_grid = grid;
        // The style must be non-null; later changes to the style's list object are seen, but a
        // replaced list is not.
        m_inflections = m_gridStyle.getInflectionList();
        super.minX = 0;
        super.minY = 0;
        super.width = grid.getDimension().width;
        super.height = grid.getDimension().height;
        super.tileGridXOffset = 0;
        super.tileGridYOffset = 0;
        // The tile size equals the image size, so tile (0, 0) covers every pixel.
        super.tileWidth = grid.getDimension().width;
        super.tileHeight = grid.getDimension().height;
        // Four byte bands are produced: red, green, blue and a non-premultiplied alpha, each from
        // 0 to 255.
        super.colorModel = new ComponentColorModel(COLOR_SPACE, true, false, Transparency.TRANSLUCENT, DataBuffer.TYPE_BYTE);
        super.sampleModel = colorModel.createCompatibleSampleModel(tileWidth, tileHeight);
    }

    /**
     * The tile indices are ignored; because there is only one tile, every call returns the same
     * cached raster.
     */
    public Raster getTile(int x, int y) {
        if (m_raster == null) {
            m_raster = Raster.createWritableRaster(sampleModel, new Point(0, 0));
            // This array is reused for every pixel, which works because setPixel copies its values
            // into the raster.
            final int[] pixel = new int[4];
            for (int y2 = 0; y2 < height; ++y2) {
                int y2Offset = y2 * width;
                for (int x2 = 0; x2 < width; ++x2) {
                    // The grid buffer is row-major, with the cell at (x2, y2) stored at index y2 *
                    // width + x2.
                    double value = m_grid.getDataBuffer().getElemDouble(y2Offset + x2);
                    toPixel(value, pixel);
                    m_raster.setPixel(x2, y2, pixel);
                }
            }
        }
        return m_raster;
    }

    /**
     * Clamps the value to the first or last inflection colour and otherwise interpolates linearly
     * between the two surrounding inflections, truncating each channel to an int. For inflections
     * 0 red (255,0,0) and 10 blue (0,0,255), the value 2.5 gives a fraction of 0.25, red
     * 0.25*(0-255)+255 = 191 and blue 63.75, truncated to 63.
     */
    private void toPixel(final double value, final int[] pixel) {
        // NaN cells take the null colour at full alpha, so any transparency for them must be
        // applied later by the consumer.
        if (Double.isNaN(value)) {
            Color nullColor = getNullColor(m_gridStyle);
            toPixel(nullColor, pixel);
        } else if (value < m_inflections.get(0).getValue().getDouble()) {
            toPixel(m_inflections.get(0).getColor(), pixel);
        } else if (value > m_inflections.get(m_inflections.size() - 1).getValue().getDouble()) {
            toPixel(m_inflections.get(m_inflections.size() - 1).getColor(), pixel);
        } else {
            final int len = m_inflections.size();
            // Finds the first inflection whose value is strictly greater than the input; a value
            // equal to an inner inflection gives a fraction of 0 and therefore that inflection's
            // exact colour.
            for (int i = 1; i < len; ++i) {
                final Inflection inflection = m_inflections.get(i);
                if (inflection.getValue().getDouble() > value) {
                    final Inflection startInflection = m_inflections.get(i - 1);
                    final double startValue = startInflection.getValue().getDouble();
                    final Color startColor = startInflection.getColor();
                    final double endValue = inflection.getValue().getDouble();
                    final Color endColor = inflection.getColor();
                    final double normalizedValue = (value - startValue) / (endValue - startValue);
                    pixel[0] = (int) (normalizedValue * (endColor.getRed() - startColor.getRed()) + startColor.getRed());
                    pixel[1] = (int) (normalizedValue * (endColor.getGreen() - startColor.getGreen()) + startColor.getGreen());
                    pixel[2] = (int) (normalizedValue * (endColor.getBlue() - startColor.getBlue()) + startColor.getBlue());
                    pixel[3] = 255;
                    return;
                }
            }
            // value equals the last inflection value
            toPixel(m_inflections.get(len - 1).getColor(), pixel);
        }
    }

    /**
     * The colour's own alpha is ignored, and every pixel is written fully opaque.
     */
    private void toPixel(Color color, int[] pixel) {
        pixel[0] = color.getRed();
        pixel[1] = color.getGreen();
        pixel[2] = color.getBlue();
        pixel[3] = 255;
    }

    private Boolean isNullTransparent(IGridStyle gridStyle) {
        if (gridStyle == null) {
            return DEFAULT_GRID_STYLE.isNullTransparent();
        }
        final Boolean isNullTransparent = gridStyle.isNullTransparent();
        return isNullTransparent == null ? DEFAULT_GRID_STYLE.isNullTransparent() : isNullTransparent;
    }

    /**
     * Uses the style's null colour and falls back to the default grid style when the style or its
     * colour is null.
     */
    private Color getNullColor(IGridStyle gridStyle) {
        if (gridStyle == null) {
            return DEFAULT_GRID_STYLE.getNullColor();
        }
        final Color nullColor = gridStyle.getNullColor();
        return nullColor == null ? DEFAULT_GRID_STYLE.getNullColor() : nullColor;
    }
}
