/*
 * Serves a MIGrid file as a numeric grid dataset. The constructor opens the file once to read its
 * size and legend inflections, then closes it, so afterwards the object holds only the file,
 * coordinate system and registration. Each render and each cell lookup opens a fresh
 * MIGridImageProducer and disposes it before returning, so no reader stays open between calls.
 * Rendering turns the requested cell window into an ARGB image and hands it, with a raster style
 * copied from the grid style, to a JaiRasterDataset that does the drawing.
 */
package com.zalberio.midev.raster.migrid;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.graphics.RasterInterpolationMode;
import com.zalberio.midev.grid.core.GridData;
import com.zalberio.midev.grid.core.IGridFormatDataset;
import com.zalberio.midev.image.ImageUtilities;
import com.zalberio.midev.raster.core.RasterHandlerUtilities;
import com.zalberio.midev.raster.core.RasterRegistrationInfo;
import com.zalberio.midev.raster.core.RasterRuntimeException;
import com.zalberio.midev.raster.jai.JaiRasterDataset;
import com.zalberio.midev.style.IGridStyle;
import com.zalberio.midev.style.IRasterStyle;
import com.zalberio.midev.style.Inflection;
import com.zalberio.midev.style.RasterStyle;
import com.zalberio.midev.util.DoubleRect;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Package-private; instances are made through MIGridRasterHandler.create.
 */
final class MIGridRasterDataset implements IGridFormatDataset {

    /**
     * Shared AWT toolkit, used in render to turn a grid producer into an Image.
     */
    private final Toolkit m_toolkit = Toolkit.getDefaultToolkit();

    private final CoordSys m_coordSys;
    private final RasterRegistrationInfo m_rasterRegistrationInfo;
    private final List<Inflection> m_inflectionList;
    private final File m_gridFile;
    private final Dimension m_dimension;

    MIGridRasterDataset(final CoordSys coordSys,
                        final RasterRegistrationInfo rasterRegistrationInfo,
                        final File file) {
        m_coordSys = coordSys;
        m_rasterRegistrationInfo = rasterRegistrationInfo;
        m_gridFile = file;
        // Declared outside the try so the finally block can dispose it; it stays null if the
        // producer constructor itself fails, and the null check covers that case.
        MIGridImageProducer imageReader = null;
        try {
            imageReader = new MIGridImageProducer(file, false);
            m_dimension = new Dimension(imageReader.getImageWidth(), imageReader.getImageHeight());
            m_inflectionList = imageReader.getInflections();
        } catch (Throwable e) {
            throw new RasterRuntimeException("Error reading raster file: " + file.getPath(), e);
        } finally {
            if (imageReader != null) imageReader.dispose();
        }
    }

    @Override
    public CoordSys getCoordSys() {
        return m_coordSys;
    }

    @Override
    public RasterRegistrationInfo getRasterRegistrationInfo() {
        return m_rasterRegistrationInfo;
    }

    @Override
    public Dimension getDimension() {
        return m_dimension;
    }

    @Override
    public void render(final Graphics2D g,
                       final DoubleRect sourceRect,
                       final DoubleRect destRect,
                       final IGridStyle gridStyle,
                       final RasterInterpolationMode rasterInterpolationMode) {

        final DoubleRect shiftedSourceRect = RasterHandlerUtilities.stretchSourceRect(sourceRect);

        final MIGridImageProducer grid;
        try {
            // The window origin is truncated and its size rounded: a stretched rect with minimum
            // 10.7, 3.2 and size 20.4 by 15.6 asks for cells starting at column 10, row 3, 20 wide
            // and 16 high.
            grid = new MIGridImageProducer((int) shiftedSourceRect.getMinX(),
                    (int) shiftedSourceRect.getMinY(),
                    (int) Math.round(shiftedSourceRect.width()),
                    (int) Math.round(shiftedSourceRect.height()),
                    m_gridFile, true);
        } catch (IOException e) {
            // The checked IOException is wrapped unchecked because render declares no checked
            // exceptions.
            throw new RuntimeException(e);
        }

        BufferedImage bufferedImage;
        try {
            // Toolkit.createImage takes the producer as an ImageProducer, and waitForImage blocks
            // until the pixels are delivered; copying into TYPE_INT_ARGB gives the image an alpha
            // channel.
            Image image = ImageUtilities.waitForImage(m_toolkit.createImage(grid));
            bufferedImage = ImageUtilities.toBufferedImage(image, BufferedImage.TYPE_INT_ARGB);
        } finally {
            // Disposed in finally so the producer is released even if loading or conversion
            // throws.
            grid.dispose();
        }

        IRasterStyle rasterStyle = new RasterStyle();

        // Copy grid style object values to raster style object values.
        rasterStyle.setBrightness(gridStyle.getBrightness());
        rasterStyle.setContrast(gridStyle.getContrast());
        rasterStyle.setOpacity(gridStyle.getOpacity());
        rasterStyle.setRenderGrayscale(gridStyle.getGrayscale());
        // The grid's null colour is passed as the transparent colour, and the grid style's
        // null-transparency flag switches it on.
        rasterStyle.setTransparentColor(gridStyle.getNullColor());
        rasterStyle.setTransparentColorEnabled(gridStyle.isNullTransparent());

        // A new JaiRasterDataset is built on each call around the freshly decoded image, named by
        // the absolute file path, and it is given the original sourceRect rather than the
        // stretched one.
        JaiRasterDataset rasterDataset = new JaiRasterDataset(m_coordSys, m_rasterRegistrationInfo,
                bufferedImage, m_gridFile.getAbsolutePath());
        rasterDataset.render(g, sourceRect, destRect, rasterStyle, rasterInterpolationMode);
    }

    @Override
    public GridData getCellValue(final int x, final int y) {
        // Each lookup reopens the whole file with no window and disposes it afterwards, so every
        // lookup pays the cost of opening the file.
        MIGridImageProducer grid = null;
        try {
            grid = new MIGridImageProducer(m_gridFile, false);
            return grid.getCellValue(x, y);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            if (grid != null) grid.dispose();
        }
    }

    @Override
    public GridData getCellValue(final int x, final int y, final int field, final int band) {
        // Field and band addressing is not offered for this format; callers must use the
        // two-argument form.
        throw new UnsupportedOperationException();
    }

    @Override
    public void dispose() {
        // Nothing to release.
    }

    @Override
    public String getFileName() {
        return m_gridFile.getName();
    }

    @Override
    public boolean isNumeric() {
        // Always reports numeric data, whatever the file holds.
        return true;
    }

    @Override
    public void transform(final DirectPosition source, final DirectPosition destination) {
        // Maps a map position into raster coordinates through the registration's map-to-raster
        // transform, writing the result into destination.
        m_rasterRegistrationInfo.getMapToRasterTransform().transform(source, destination);
    }

    @Override
    public List<Inflection> getInflections(final IGridStyle gridStyle) {
        // Returns the list read in the constructor; the grid style argument has no effect, and the
        // same list instance is returned on every call.
        return m_inflectionList;
    }
}
