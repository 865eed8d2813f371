/*
 * Exposes a Grid as a one-tile RenderedImage of double samples. Each cell becomes two bands: the
 * cell value and an alpha that is 0 for NaN and 1 otherwise. The colour model wraps a
 * GridColorSpace built from the style, so a consumer maps values to colours when it draws. getData
 * copies the requested rectangle into a new buffer on every call, while copyData fills the buffer
 * of a caller's raster. No properties are ever stored, so getProperty gives
 * Image.UndefinedProperty for every name.
 */
package com.zalberio.midev.grid;

import com.zalberio.midev.style.IGridStyle;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.MapInfoRuntimeException;

import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.ComponentSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferDouble;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public final class RenderableGridImage implements RenderedImage {

    private final static String[] EMPTY_STRING_ARRAY = new String[0];

    /**
     * Nothing here writes to this map, so it stays empty and getPropertyNames returns an empty
     * array.
     */
    private final Map<String, Object> m_properties = new HashMap<String, Object>();

    private final Grid m_grid;
    private final ColorModel m_colorModel;
    private final SampleModel m_sampleModel;

    public RenderableGridImage(Grid grid, IGridStyle gridStyle) {
        ArgumentValidator.assertNotNullReference("grid", grid);
        ArgumentValidator.assertNotNullReference("gridStyle", gridStyle);
        m_grid = grid;
        ColorSpace colorSpace = new GridColorSpace(gridStyle);
        // The model has an alpha band, is marked premultiplied, uses bitmask transparency and
        // stores double samples, which matches the 0 or 1 alpha written by copy.
        m_colorModel = new ComponentColorModel(colorSpace, true, true, Transparency.BITMASK, DataBuffer.TYPE_DOUBLE);
        // Samples are interleaved with a pixel stride of 2 and a row stride of 2 * width: the
        // value is at offset 0 and the alpha at offset 1.
        m_sampleModel = new ComponentSampleModel(DataBuffer.TYPE_DOUBLE, grid.getDimension().width, grid.getDimension().height, 2, 2 * grid.getDimension().width, new int[]{0, 1});
    }

    public Vector<RenderedImage> getSources() {
        return new Vector<RenderedImage>(0);
    }

    public Object getProperty(String name) {
        Object value = m_properties.get(name);
        if (value == null) {
            value = Image.UndefinedProperty;
        }
        return value;
    }

    public String[] getPropertyNames() {
        return m_properties.keySet().toArray(EMPTY_STRING_ARRAY);
    }

    public ColorModel getColorModel() {
        return m_colorModel;
    }

    public SampleModel getSampleModel() {
        return m_sampleModel;
    }

    public int getWidth() {
        return (int) m_grid.getDimension().getWidth();
    }

    public int getHeight() {
        return (int) m_grid.getDimension().getHeight();
    }

    public int getMinX() {
        return 0;
    }

    public int getMinY() {
        return 0;
    }

    public int getNumXTiles() {
        return 1;
    }

    public int getNumYTiles() {
        return 1;
    }

    public int getMinTileX() {
        return 0;
    }

    public int getMinTileY() {
        return 0;
    }

    public int getTileWidth() {
        return getWidth();
    }

    public int getTileHeight() {
        return getHeight();
    }

    public int getTileGridXOffset() {
        return 0;
    }

    public int getTileGridYOffset() {
        return 0;
    }

    /**
     * The single tile is the whole image, so tile (0, 0) returns a full copy of the data.
     */
    public Raster getTile(int tileX, int tileY) {
        if (tileX == 0 && tileY == 0) {
            return getData();
        } else {
            throw new RuntimeException("foo");
        }
    }

    public Raster getData() {
        return getData(new Rectangle(getWidth(), getHeight()));
    }

    public Raster getData(Rectangle rect) {
        // The copy is sized to the rectangle rather than the grid, and the raster is placed at the
        // rectangle's origin so that its coordinates match the image's.
        DataBuffer copy = copy((DataBufferDouble) m_grid.getDataBuffer(), rect, null, new Point(0, 0));
        SampleModel sampleModel = m_sampleModel.createCompatibleSampleModel(rect.width, rect.height);
        return WritableRaster.createWritableRaster(sampleModel, copy, rect.getLocation());
    }

    public WritableRaster copyData(WritableRaster raster) {
        final WritableRaster wr;
        if (raster == null) {
            wr = (WritableRaster) getData(new Rectangle(getWidth(), getHeight()));
        } else {
            // Rejects rasters whose sample model the colour model cannot interpret, before the
            // buffer is cast to DataBufferDouble.
            assertCompatibleSampleModel(raster.getSampleModel());
            DataBufferDouble to = (DataBufferDouble) raster.getDataBuffer();
            Rectangle bounds = raster.getBounds();
            // The raster's bounds serve as both the source rectangle and the destination location,
            // so writing starts at index 0 of the raster's buffer, one row of the rectangle after
            // another.
            copy((DataBufferDouble) m_grid.getDataBuffer(), bounds, to, bounds.getLocation());
            // The filled buffer is wrapped with the grid-sized sample model at the raster's
            // location.
            wr = WritableRaster.createWritableRaster(m_sampleModel, to, bounds.getLocation());
        }
        return wr;
    }

    /**
     * The grid holds one value per cell; each cell of the rectangle becomes a value and an alpha
     * (0 for NaN, else 1). Without a destination, they are copied into a new buffer.
     */
    private DataBuffer copy(DataBufferDouble source, Rectangle sourceRect, DataBufferDouble dest, Point destLocation) {
        double[] sourceData = source.getData();
        // Two doubles are needed per cell, so a 3 by 2 rectangle needs 12 entries.
        final int size = sourceRect.width * sourceRect.height * 2;
        double[] copyData = dest == null ? new double[size] : dest.getData();
        // Gives the start offset in doubles of the rectangle relative to destLocation, using the
        // rectangle's width as the row length: a rectangle at (5, 4) with destLocation (3, 4) and
        // width 2 starts at (0*2 + 2)*2 = 4.
        int iDest = dest == null ? 0 : ((sourceRect.y - destLocation.y) * sourceRect.width + sourceRect.x - destLocation.x) * 2;
        for (int y = sourceRect.y; y < sourceRect.y + sourceRect.height; y++) {
            for (int x = sourceRect.x; x < sourceRect.x + sourceRect.width; x++) {
                // The source is read row-major with the full image width, while the destination
                // advances contiguously.
                double value = sourceData[y * getWidth() + x];
                copyData[iDest++] = value;
                copyData[iDest++] = Double.isNaN(value) ? 0 : 1;
            }
        }
        return dest == null ? new DataBufferDouble(copyData, size) : dest;
    }

    /**
     * Throws MapInfoRuntimeException when the colour model reports that the sample model is
     * incompatible.
     */
    private void assertCompatibleSampleModel(SampleModel sampleModel) {
        if (!m_colorModel.isCompatibleSampleModel(sampleModel)) {
            throw new MapInfoRuntimeException("Missmatched SampleModels.");
        }
    }
}
