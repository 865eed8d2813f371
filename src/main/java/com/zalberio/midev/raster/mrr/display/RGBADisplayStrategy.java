/*
 * Decodes 4-byte pixels stored red, green, blue, alpha into packed ints. The pixel's own alpha is
 * kept only when the image is built with an alpha channel.
 */
package com.zalberio.midev.raster.mrr.display;

import com.zalberio.midev.raster.mrr.utils.MRRUtilities;

import java.awt.image.BufferedImage;

public class RGBADisplayStrategy implements IColorDisplayStrategy{

    private final boolean m_showAlpha;

    public RGBADisplayStrategy(boolean argShowAlpha) {
        m_showAlpha = argShowAlpha;
    }

    @Override
    public int getColor(byte[] argPixelData, int argPixelOffset, boolean invalidPixel) {
        final int red = MRRUtilities.toInt(argPixelData[argPixelOffset]);
        final int green = MRRUtilities.toInt(argPixelData[argPixelOffset + 1]);
        final int blue = MRRUtilities.toInt(argPixelData[argPixelOffset + 2]);
        // The fourth byte is used only when m_showAlpha is set and the pixel is valid. In every
        // other case setAlphaForInvalidPixel drops it.
        final int alpha = MRRUtilities.toInt(argPixelData[argPixelOffset + 3]);
        return setAlphaForInvalidPixel(m_showAlpha, invalidPixel, red, green, blue, alpha);
    }

    @Override
    public BufferedImage getBufferedImage(int argWidth, int argHeight) {
        return new BufferedImage(argWidth, argHeight, m_showAlpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
    }

    @Override
    public int getPixelStride() {
        // This matches offsets +0 to +3 in getColor. Stepping by any other amount would mix the
        // channels of neighbouring pixels.
        return 4;
    }
}
