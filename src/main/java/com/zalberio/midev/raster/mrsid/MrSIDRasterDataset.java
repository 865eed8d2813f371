/*
 * Renders a region of a MrSID raster into a Graphics2D by asking the native reader for pixels at a
 * power-of-two magnification and letting JAI apply the rest of the scale. The constructor opens
 * the reader once and caches its pixel size. For each call, render builds a color model and a
 * matching writable raster from the reader's color space and bytes per pixel. It fills the
 * raster's backing array through the reader, wraps it in a BufferedImage, optionally applies a
 * raster style, then scales and translates with JAI before drawing. dispose closes the reader that
 * every render call uses.
 */
package com.zalberio.midev.raster.mrsid;

import com.zalberio.dp.mrsid.MrSIDException;
import com.zalberio.dp.mrsid.MrSIDImageReader;
import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.graphics.RasterInterpolationMode;
import com.zalberio.midev.image.ImageUtilities;
import com.zalberio.midev.raster.core.IRasterFormatDataset;
import com.zalberio.midev.raster.core.RasterHandlerUtilities;
import com.zalberio.midev.raster.core.RasterRegistrationInfo;
import com.zalberio.midev.raster.core.RasterRuntimeException;
import com.zalberio.midev.style.IRasterStyle;
import com.zalberio.midev.util.DoubleRect;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.DataBufferUShort;
import java.awt.image.DirectColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.IOException;

import javax.media.jai.BorderExtender;
import javax.media.jai.JAI;

public class MrSIDRasterDataset implements IRasterFormatDataset {
    /**
     * Gray color space shared by the 8-bit and 16-bit grayscale color models.
     */
    private static final ColorSpace GRAYSCALE_COLOR_SPACE = ColorSpace.getInstance(ColorSpace.CS_GRAY);

    private final CoordSys m_coordSys;
    private final RasterRegistrationInfo m_rasterRegistrationInfo;
    private final MrSIDImageReader m_imageReader;

    private final Dimension m_dimension;
    private final String m_rasterFileName;

    /**
     * Any failure while opening the reader or reading its size, errors as well as exceptions, is
     * rethrown as a RasterRuntimeException naming the full path; only the bare file name is kept
     * for later messages.
     */
    public MrSIDRasterDataset(CoordSys coordSys, RasterRegistrationInfo rasterRegistrationInfo, File file) {
        m_coordSys = coordSys;
        m_rasterRegistrationInfo = rasterRegistrationInfo;
        m_rasterFileName = file.getName();

        try {
            m_imageReader = MrSIDImageReader.getReader(file.getPath());
            m_dimension = new Dimension(m_imageReader.getWidth(), m_imageReader.getHeight());
        } catch (Throwable e) {
            throw new RasterRuntimeException("Error reading raster file: " + file.getPath(), e);
        }
    }

    /**
     * Get the coordinate system for this dataset.
     *
     * @return the coordinate system for this dataset.
     */
    @Override
    public CoordSys getCoordSys() {
        return m_coordSys;
    }

    /**
     * The RasterRegistrationInfo for this dataset.
     *
     * @return the RasterRegistrationInfo for this dataset
     */
    @Override
    public RasterRegistrationInfo getRasterRegistrationInfo() {
        return m_rasterRegistrationInfo;
    }

    /**
     * The pixel width and height of the dataset.
     *
     * @return the dimension of the raster data
     */
    @Override
    public Dimension getDimension() {
        return m_dimension;
    }

    @Override
    public void render(Graphics2D g, DoubleRect sourceRect, DoubleRect destRect, IRasterStyle rasterStyle,
                       RasterInterpolationMode rasterInterpolationMode) throws IOException {
        // expand destRect by 1 to prevent clipping at edge
        destRect = new DoubleRect(destRect.getMinX() - 0.5, destRect.getMinY() - 0.5, destRect.getMinX()
                + destRect.width() + 1, destRect.getMinY() + destRect.height() + 1);

        double desiredWidth = destRect.width();
        double desiredHeight = destRect.height();

        double desiredScaleX = desiredWidth / sourceRect.width();
        double desiredScaleY = desiredHeight / sourceRect.height();

        // The axis that is enlarged more decides which magnification level is fetched.
        double log = (desiredScaleX > desiredScaleY) //
        ? log(2.0, desiredScaleX) //
                : log(2.0, desiredScaleY);

        // Rounding is half away from zero: a scale of 3 gives log 1.585 and nLog 2 (mag 4), and a
        // scale of 0.3 gives log -1.737 and nLog -2 (mag 0.25).
        int nLog = (log < 0) ? (int) (log - 0.5) : (int) (log + 0.5);

        ColorModel cm = createColorModel(m_imageReader);

        double scaleX;
        double scaleY;
        WritableRaster wr;

        try {
            double mag = Math.pow(2, nLog);

            // The magnification is clamped to the range the reader supports, so zooms beyond it
            // are served from the nearest supported level and JAI makes up the remaining factor.
            if (mag < m_imageReader.getMinMag()) {
                mag = m_imageReader.getMinMag();
            } else if (mag > m_imageReader.getMaxMag()) {
                mag = m_imageReader.getMaxMag();
            }

            // it seems to be necessary to subtract 1 when calculating the pixel dimensions of the source rect
            int width = (int) ((sourceRect.width() - 1) * mag);
            int height = (int) ((sourceRect.height() - 1) * mag);

            double actualWidth = width;
            double actualHeight = height;

            // scaleX and scaleY are the leftover factors JAI must apply: with a desired width of
            // 500, a source width of 1001 and mag 0.25, the fetched width is 250 and scaleX is
            // 2.0.
            scaleX = desiredWidth / actualWidth;
            scaleY = desiredHeight / actualHeight;

            // The source origin is in full-resolution pixels, so it is multiplied by mag to
            // address the same spot at the fetched level.
            int scaledX = (int) (sourceRect.getMinX() * mag);
            int scaledY = (int) (sourceRect.getMinY() * mag);

            // The raster comes from the same color model the image is later built with, so its
            // data buffer type matches the casts below: int for the packed color group, byte or
            // ushort for grayscale.
            wr = cm.createCompatibleWritableRaster(width, height);

            // These cases must stay in step with createColorModel; a code or byte depth handled in
            // one and not the other would fail on the buffer cast or throw here.
            switch (m_imageReader.getColorSpace()) {
                case 1:
                case 769:
                case 66305:
                case 130817:
                    // The reader writes packed pixels straight into the raster's int array, one
                    // int per pixel.
                    m_imageReader.fillBuffer(scaledX, scaledY, width, height, mag,
                            ((DataBufferInt) wr.getDataBuffer()).getData());
                    break;

                case 4:
                case 257:
                    switch (m_imageReader.getBytesPerPixel()) {
                        // The case labels evaluate to 1 and 2 bytes per pixel, choosing the 8-bit
                        // or 16-bit grayscale fill.
                        case (Byte.SIZE / Byte.SIZE):
                            m_imageReader.fillBufferGS8(scaledX, scaledY, width, height, mag,
                                    ((DataBufferByte) wr.getDataBuffer()).getData());
                            break;

                        case (Short.SIZE / Byte.SIZE):
                            m_imageReader.fillBufferGS16(scaledX, scaledY, width, height, mag,
                                    ((DataBufferUShort) wr.getDataBuffer()).getData());
                            break;

                        default:
                            throw new RuntimeException("Unknown MrSID Grayscale mode: "
                                    + m_imageReader.getBytesPerPixel());
                    }

                    break;

                default:
                    throw new RuntimeException("Unknown MrSID ColorSpace: " + m_imageReader.getColorSpace());
            }
        } catch (MrSIDException e) {
            // Only MrSIDException is wrapped with the file name; the RuntimeExceptions thrown for
            // unknown modes pass through unchanged.
            throw new RasterRuntimeException("Error reading raster file: " + m_rasterFileName, e);
        }

        RenderedImage image = new BufferedImage(cm, wr, false, null);

        // A null style skips styling; otherwise the styled image replaces the raw one before
        // scaling.
        if (rasterStyle != null) {
            image = RasterHandlerUtilities.applyRasterStyle(image, rasterStyle);
        }

        ParameterBlock pb = ImageUtilities.createScaleParameterBlock(scaleX, scaleY, rasterInterpolationMode, image);

        // The border extender copies edge pixels outward, giving interpolation values to use
        // beyond the image edge.
        RenderingHints rh = new RenderingHints(JAI.KEY_BORDER_EXTENDER, BorderExtender.createInstance(1));

        image = JAI.create("Scale", pb, rh);

        // The scaled image is moved to the expanded destination origin, and drawing with an
        // identity AffineTransform leaves the transform already set on g as the only one applied.
        image = JAI.create("translate", image, (float) destRect.getMinX(), (float) destRect.getMinY());

        g.drawRenderedImage(image, new AffineTransform());
    }

    @Override
    public void dispose() {
        m_imageReader.close();
    }

    @Override
    public String getFileName() {
        return m_rasterFileName;
    }

    /**
     * Logarithm in any base via natural logs, for example log(2, 8) is 3.
     */
    private static double log(double base, double x) {
        return Math.log(x) / Math.log(base);
    }

    /**
     * Builds the color model from the same codes render switches on. The first group of four codes
     * gets a 24-bit packed RGB model with red in the low byte and blue in the high byte. The other
     * two codes get an opaque single-band gray model of 8 or 16 bits, and anything else throws.
     */
    private static ColorModel createColorModel(MrSIDImageReader reader) {
        ColorModel cm;

        switch (reader.getColorSpace()) {
            case 1:
            case 769:
            case 66305:
            case 130817:
                cm = new DirectColorModel(24, 0xff, 0xff00, 0xff0000);
                break;

            case 4:
            case 257:
                switch (reader.getBytesPerPixel()) {
                    case (Byte.SIZE / Byte.SIZE):
                        cm = new ComponentColorModel(GRAYSCALE_COLOR_SPACE, new int[] { 8 }, false, false,
                                ComponentColorModel.OPAQUE, DataBuffer.TYPE_BYTE);
                        break;

                    case (Short.SIZE / Byte.SIZE):
                        cm = new ComponentColorModel(GRAYSCALE_COLOR_SPACE, new int[] { 16 }, false, false,
                                ComponentColorModel.OPAQUE, DataBuffer.TYPE_USHORT);
                        break;

                    default:
                        throw new RuntimeException("Unknown MrSID Grayscale mode: " + reader.getBytesPerPixel());
                }

                break;

            default:
                throw new RuntimeException("Unknown MrSID ColorSpace: " + reader.getColorSpace());
        }

        return cm;
    }
}
