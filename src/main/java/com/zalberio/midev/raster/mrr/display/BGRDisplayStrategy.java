/*
 * Turns 3-byte pixels stored blue, green, red into packed int colors, with the target image type
 * and alpha handling fixed by the flag given at construction.
 */
package com.zalberio.midev.raster.mrr.display;

import com.zalberio.midev.raster.mrr.utils.MRRUtilities;

import java.awt.image.BufferedImage;

public class BGRDisplayStrategy implements IColorDisplayStrategy {

    private final boolean m_showAlpha;

    public BGRDisplayStrategy(boolean argShowAlpha) {
        m_showAlpha = argShowAlpha;
    }

    @Override
    public int getColor(byte[] argPixelData, int argPixelOffset, boolean argInvalidPixel) {
        // The bytes are read in blue, green, red order but passed on as red, green, blue. Alpha is
        // fixed at 255 because the source has no alpha byte.
        int blue = MRRUtilities.toInt(argPixelData[argPixelOffset]);
        int green = MRRUtilities.toInt(argPixelData[argPixelOffset + 1]);
        int red = MRRUtilities.toInt(argPixelData[argPixelOffset + 2]);

        return setAlphaForInvalidPixel(m_showAlpha, argInvalidPixel, red, green, blue, 255);
    }

    @Override
    public BufferedImage getBufferedImage(int argWidth, int argHeight) {
        return new BufferedImage(argWidth, argHeight, m_showAlpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
    }

    @Override
    public int getPixelStride() {
        // getColor reads offset to offset+2, so callers must step three bytes per pixel.
        return 3;
    }
}
