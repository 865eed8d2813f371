/*
 * Stand-in for Java Advanced Imaging's javax.media.jai.JAI (JAI is served by no registry). Only
 * the operation the SDK's image utilities call, done at once on Java2D rasters:
 * "BandSelect" (source image, int[] band indices).
 */
package javax.media.jai;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.util.Arrays;

public final class JAI {

    private JAI() {
    }

    /**
     * @throws IllegalArgumentException for an operation this stand-in does not do.
     */
    public static RenderedOp create(String opName, ParameterBlock args) {
        if ("BandSelect".equalsIgnoreCase(opName)) {
            return new RenderedOp(bandSelect((RenderedImage) args.getSource(0), (int[]) args.getObjectParameter(0)));
        }
        throw new IllegalArgumentException("Operation not available: " + opName);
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
}
