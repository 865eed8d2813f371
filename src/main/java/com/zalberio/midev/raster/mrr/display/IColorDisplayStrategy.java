/*
 * Contract for decoding pixels from a byte buffer: the stride gives bytes per pixel,
 * getBufferedImage makes the matching target image, and getColor packs one pixel into an int
 * through the shared default method.
 */
package com.zalberio.midev.raster.mrr.display;

import java.awt.image.BufferedImage;

public interface IColorDisplayStrategy {

    int getPixelStride();

    BufferedImage getBufferedImage(int argWidth, int argHeight);

    int getColor(byte[] argPixelData, int argPixelOffset, boolean argInvalidPixel);

    default int setAlphaForInvalidPixel(boolean argShowAlpha, boolean argInvalidPixel, int argRed, int argGreen, int argBlue, int argAlpha) {
        if (argShowAlpha) {
            // Leaving bits 24-31 at zero gives alpha 0 in an ARGB image. For example, red 10,
            // green 20, blue 30 packs to 0x000A141E.
            if (argInvalidPixel) {
                // fully transparent
                return argRed << 16 | argGreen << 8 | argBlue;
            }
            return argAlpha << 24 | argRed << 16 | argGreen << 8 | argBlue;
        }
        // Without alpha, invalid pixels keep their color, since a TYPE_INT_RGB image ignores the
        // top byte.
        return argRed << 16 | argGreen << 8 | argBlue;
    }
}
