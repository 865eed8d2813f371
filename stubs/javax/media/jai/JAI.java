/*
 * Stand-in for Java Advanced Imaging's javax.media.jai.JAI (JAI is served by no registry). Only
 * the operations the SDK calls, done at once on Java2D rasters:
 * "BandSelect" (source image, int[] band indices);
 * "Crop" (source image, float x, y, width, height);
 * "Scale" (source image, float x scale, y scale, x translation, y translation, Interpolation),
 * with the border extender hint;
 * "Translate" (source image, float x and y translation, rounded to whole pixels);
 * "FileLoad" (file name), read through ImageIO.
 * Operation names are matched ignoring case.
 */
package javax.media.jai;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

public final class JAI {

    /**
     * The rendering hint naming the BorderExtender an operation reads samples past the edge with.
     */
    public static final RenderingHints.Key KEY_BORDER_EXTENDER = new HintKey(1, BorderExtender.class);

    private JAI() {
    }

    /**
     * @throws IllegalArgumentException for an operation this stand-in does not do.
     */
    public static RenderedOp create(String opName, ParameterBlock args) {
        return create(opName, args, null);
    }

    /**
     * @throws IllegalArgumentException for an operation this stand-in does not do.
     */
    public static RenderedOp create(String opName, ParameterBlock args, RenderingHints hints) {
        if ("BandSelect".equalsIgnoreCase(opName)) {
            return new RenderedOp(bandSelect((RenderedImage) args.getSource(0), (int[]) args.getObjectParameter(0)));
        }
        if ("Crop".equalsIgnoreCase(opName)) {
            return crop((RenderedImage) args.getSource(0), args.getFloatParameter(0), args.getFloatParameter(1),
                    args.getFloatParameter(2), args.getFloatParameter(3));
        }
        if ("Scale".equalsIgnoreCase(opName)) {
            // With no extender hint this stub copies edge samples; JAI's Scale instead may shrink
            // the destination to pixels it can compute without one.
            BorderExtender extender = hints == null ? null : (BorderExtender) hints.get(KEY_BORDER_EXTENDER);
            return scale((RenderedImage) args.getSource(0), args.getFloatParameter(0), args.getFloatParameter(1),
                    args.getFloatParameter(2), args.getFloatParameter(3), (Interpolation) args.getObjectParameter(4),
                    extender == null || !extender.isZero());
        }
        throw new IllegalArgumentException("Operation not available: " + opName);
    }

    /**
     * "FileLoad": reads the named image file.
     *
     * @throws IllegalArgumentException for another operation, or a file ImageIO can't read.
     */
    public static RenderedOp create(String opName, Object param) {
        if (!"FileLoad".equalsIgnoreCase(opName)) {
            throw new IllegalArgumentException("Operation not available: " + opName);
        }
        BufferedImage image;
        try {
            image = ImageIO.read(new File((String) param));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (image == null) {
            throw new IllegalArgumentException("No image reader for file: " + param);
        }
        return new RenderedOp(image);
    }

    /**
     * "Translate": moves the image by whole pixels.
     *
     * @throws IllegalArgumentException for another operation.
     */
    public static RenderedOp create(String opName, RenderedImage source, float xTrans, float yTrans) {
        if (!"Translate".equalsIgnoreCase(opName)) {
            throw new IllegalArgumentException("Operation not available: " + opName);
        }
        return new RenderedOp(toBufferedImage(source), source.getMinX() + Math.round(xTrans),
                source.getMinY() + Math.round(yTrans));
    }

    /**
     * Copies the chosen bands, in the given order, into an image of their own: grey for one band,
     * RGB for three, with no alpha.
     */
    private static BufferedImage bandSelect(RenderedImage source, int[] bands) {
        Raster raster = source.getData();
        int width = raster.getWidth();
        int height = raster.getHeight();
        int bits = 0;
        for (int band : bands) {
            bits = Math.max(bits, raster.getSampleModel().getSampleSize(band));
        }
        int dataType = bits <= 8 ? DataBuffer.TYPE_BYTE : bits <= 16 ? DataBuffer.TYPE_USHORT : DataBuffer.TYPE_INT;
        WritableRaster result = Raster.createInterleavedRaster(dataType, width, height, bands.length, null);
        int[] samples = null;
        for (int i = 0; i < bands.length; i++) {
            samples = raster.getSamples(raster.getMinX(), raster.getMinY(), width, height, bands[i], samples);
            result.setSamples(0, 0, width, height, i, samples);
        }
        ColorSpace colorSpace = ColorSpace.getInstance(bands.length == 1 ? ColorSpace.CS_GRAY : ColorSpace.CS_sRGB);
        int[] sampleSizes = new int[bands.length];
        Arrays.fill(sampleSizes, DataBuffer.getDataTypeSize(dataType));
        ComponentColorModel colorModel = new ComponentColorModel(colorSpace, sampleSizes, false, false,
                Transparency.OPAQUE, dataType);
        return new BufferedImage(colorModel, result, false, null);
    }

    /**
     * Keeps the pixels of the rectangle (its bounds rounded outward) where they are.
     *
     * @throws IllegalArgumentException if the rectangle is empty or reaches outside the image.
     */
    private static RenderedOp crop(RenderedImage source, float x, float y, float width, float height) {
        Rectangle bounds = new Rectangle2D.Float(x, y, width, height).getBounds();
        Rectangle sourceBounds = new Rectangle(source.getMinX(), source.getMinY(), source.getWidth(), source.getHeight());
        if (bounds.isEmpty() || !sourceBounds.contains(bounds)) {
            throw new IllegalArgumentException("The crop area " + bounds + " is not inside the image " + sourceBounds);
        }
        Raster data = source.getData(bounds);
        WritableRaster raster = data.createCompatibleWritableRaster(bounds.width, bounds.height);
        raster.setRect(-bounds.x, -bounds.y, data);
        return new RenderedOp(new BufferedImage(source.getColorModel(), raster,
                source.getColorModel().isAlphaPremultiplied(), null), bounds.x, bounds.y);
    }

    /**
     * Resamples the image: destination pixel centre x + 0.5 reads the source at
     * (x + 0.5 - xTrans) / xScale, from the nearest sample or between the four nearest (any
     * interpolation other than nearest), past the edge as the nearest edge sample or as zero. An
     * indexed image is expanded to ARGB first unless the interpolation is nearest.
     */
    private static RenderedOp scale(RenderedImage source, float xScale, float yScale, float xTrans, float yTrans,
            Interpolation interpolation, boolean copyEdge) {
        boolean nearest = interpolation == null || interpolation.getType() == Interpolation.INTERP_NEAREST;
        BufferedImage sourceImage = toBufferedImage(source);
        if (!nearest && sourceImage.getColorModel() instanceof IndexColorModel) {
            BufferedImage argb = new BufferedImage(sourceImage.getWidth(), sourceImage.getHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = argb.createGraphics();
            g.drawImage(sourceImage, 0, 0, null);
            g.dispose();
            sourceImage = argb;
        }
        Raster src = sourceImage.getRaster();
        int srcMinX = source.getMinX();
        int srcMinY = source.getMinY();
        int dstMinX = (int) Math.ceil(srcMinX * xScale + xTrans - 0.5);
        int dstMinY = (int) Math.ceil(srcMinY * yScale + yTrans - 0.5);
        int dstWidth = (int) Math.ceil((srcMinX + src.getWidth()) * xScale + xTrans - 0.5) - dstMinX;
        int dstHeight = (int) Math.ceil((srcMinY + src.getHeight()) * yScale + yTrans - 0.5) - dstMinY;
        if (dstWidth <= 0 || dstHeight <= 0) {
            throw new IllegalArgumentException("The scaled image is empty: " + dstWidth + " x " + dstHeight);
        }
        WritableRaster dst = src.createCompatibleWritableRaster(dstWidth, dstHeight);
        boolean integral = src.getTransferType() != DataBuffer.TYPE_FLOAT && src.getTransferType() != DataBuffer.TYPE_DOUBLE;
        int bands = src.getNumBands();
        for (int y = 0; y < dstHeight; y++) {
            double sy = (dstMinY + y + 0.5 - yTrans) / yScale - 0.5 - srcMinY;
            for (int x = 0; x < dstWidth; x++) {
                double sx = (dstMinX + x + 0.5 - xTrans) / xScale - 0.5 - srcMinX;
                for (int b = 0; b < bands; b++) {
                    double value;
                    if (nearest) {
                        value = sample(src, (int) Math.floor(sx + 0.5), (int) Math.floor(sy + 0.5), b, copyEdge);
                    } else {
                        int x0 = (int) Math.floor(sx);
                        int y0 = (int) Math.floor(sy);
                        double fx = sx - x0;
                        double fy = sy - y0;
                        double top = sample(src, x0, y0, b, copyEdge) * (1 - fx) + sample(src, x0 + 1, y0, b, copyEdge) * fx;
                        double bottom = sample(src, x0, y0 + 1, b, copyEdge) * (1 - fx) + sample(src, x0 + 1, y0 + 1, b, copyEdge) * fx;
                        value = top * (1 - fy) + bottom * fy;
                        if (integral) {
                            value = Math.floor(value + 0.5);
                        }
                    }
                    dst.setSample(x, y, b, value);
                }
            }
        }
        ColorModel colorModel = sourceImage.getColorModel();
        return new RenderedOp(new BufferedImage(colorModel, dst, colorModel.isAlphaPremultiplied(), null), dstMinX, dstMinY);
    }

    private static double sample(Raster raster, int x, int y, int band, boolean copyEdge) {
        if (x < 0 || y < 0 || x >= raster.getWidth() || y >= raster.getHeight()) {
            if (!copyEdge) {
                return 0;
            }
            x = Math.max(0, Math.min(raster.getWidth() - 1, x));
            y = Math.max(0, Math.min(raster.getHeight() - 1, y));
        }
        return raster.getSampleDouble(x, y, band);
    }

    /**
     * The image's pixels numbered from (0, 0), copied only when the image is not already a
     * BufferedImage.
     */
    private static BufferedImage toBufferedImage(RenderedImage image) {
        if (image instanceof BufferedImage) {
            return (BufferedImage) image;
        }
        if (image instanceof RenderedOp) {
            return ((RenderedOp) image).getAsBufferedImage();
        }
        WritableRaster raster = image.copyData(null).createWritableTranslatedChild(0, 0);
        ColorModel colorModel = image.getColorModel();
        return new BufferedImage(colorModel, raster, colorModel.isAlphaPremultiplied(), null);
    }

    private static final class HintKey extends RenderingHints.Key {

        private final Class<?> m_valueClass;

        HintKey(int key, Class<?> valueClass) {
            super(key);
            m_valueClass = valueClass;
        }

        @Override
        public boolean isCompatibleValue(Object value) {
            return m_valueClass.isInstance(value);
        }
    }
}
