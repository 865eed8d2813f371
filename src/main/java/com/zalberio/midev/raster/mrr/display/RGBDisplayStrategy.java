/*
 * Decodes 3-byte pixels stored red, green, blue into packed colors, giving valid pixels a constant
 * alpha of 255 when alpha is shown.
 */
package com.zalberio.midev.raster.mrr.display;

import com.zalberio.midev.raster.mrr.utils.MRRUtilities;

import java.awt.image.BufferedImage;

public class RGBDisplayStrategy implements IColorDisplayStrategy {
    private final boolean m_showAlpha;

    public RGBDisplayStrategy(boolean argShowAlpha) {
        m_showAlpha = argShowAlpha;
    }

    @Override
    public int getColor(byte[] argPixelData, int argIndex, boolean invalidPixel) {
        // argIndex is a byte offset into the buffer, so pixel n starts at n * 3, and argIndex + 2
        // must still lie inside the array.
        final int red = MRRUtilities.toInt(argPixelData[argIndex]);
        final int green = MRRUtilities.toInt(argPixelData[argIndex + 1]);
        final int blue = MRRUtilities.toInt(argPixelData[argIndex + 2]);
        // Same as the BGR strategy apart from byte order; validity and m_showAlpha decide the top
        // byte.
        return setAlphaForInvalidPixel(m_showAlpha, invalidPixel, red, green, blue, 255);

    }

    @Override
    public BufferedImage getBufferedImage(int argWidth, int argHeight) {
        return new BufferedImage(argWidth, argHeight, m_showAlpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
    }

    @Override
    public int getPixelStride() {
        return 3;
    }
}
