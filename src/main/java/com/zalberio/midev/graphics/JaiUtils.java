package com.zalberio.midev.graphics;

import com.zalberio.midev.image.ImageUtilities;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;

/**
 * Pixel operations applied to raster images for their raster style, done on ARGB copies of the
 * images.
 */
public final class JaiUtils {

    private JaiUtils() {
    }

    /**
     * Multiplies the alpha of every pixel by the opacity, and makes the pixels of the transparent
     * color (compared on RGB) fully transparent.
     *
     * @param transparentColor may be null, for no transparent color.
     */
    public static RenderedImage applyTransparency(RenderedImage image, float opacity, Color transparentColor) {
        // The work is done on an ARGB copy; the input image is not touched.
        BufferedImage result = toArgb(image);
        int transparentRgb = transparentColor == null ? -1 : transparentColor.getRGB() & 0xFFFFFF;
        for (int y = 0; y < result.getHeight(); y++) {
            for (int x = 0; x < result.getWidth(); x++) {
                int argb = result.getRGB(x, y);
                int alpha;
                // Compared on RGB only, so the pixel's alpha plays no part.
                if (transparentColor != null && (argb & 0xFFFFFF) == transparentRgb) {
                    alpha = 0;
                } else {
                    // For example, alpha 200 at opacity 0.5 gives 100. With an opacity above 1 the
                    // value is clamped at 255.
                    alpha = Math.round((argb >>> 24) * opacity);
                }
                result.setRGB(x, y, (clamp(alpha) << 24) | (argb & 0xFFFFFF));
            }
        }
        return result;
    }

    /**
     * Replaces the color of every pixel by its luminance, keeping the alpha.
     */
    public static RenderedImage applyGrayscale(RenderedImage image) {
        BufferedImage result = toArgb(image);
        for (int y = 0; y < result.getHeight(); y++) {
            for (int x = 0; x < result.getWidth(); x++) {
                int argb = result.getRGB(x, y);
                // Weights 0.299, 0.587 and 0.114. For example, pure red (255) gives 76.
                int gray = clamp((int) Math.round(0.299 * ((argb >> 16) & 0xFF) + 0.587 * ((argb >> 8) & 0xFF)
                        + 0.114 * (argb & 0xFF)));
                result.setRGB(x, y, (argb & 0xFF000000) | (gray << 16) | (gray << 8) | gray);
            }
        }
        return result;
    }

    /**
     * Applies brightness and contrast given from 0 to 100, where 50 leaves the image as it is.
     * Contrast scales each channel about the middle grey (0 flattens it, 100 doubles it);
     * brightness then shifts it by up to a full channel range either way.
     */
    public static RenderedImage applyBrightnessAndContrast(int brightness, int contrast, RenderedImage image) {
        BufferedImage result = toArgb(image);
        // At contrast 50 the scale is 1 and at 100 it is 2. Brightness 50 gives a shift of 0,
        // brightness 0 gives -255.
        double scale = contrast / 50.0;
        double shift = (brightness - 50) / 50.0 * 255.0;
        for (int y = 0; y < result.getHeight(); y++) {
            for (int x = 0; x < result.getWidth(); x++) {
                int argb = result.getRGB(x, y);
                int r = adjust((argb >> 16) & 0xFF, scale, shift);
                int g = adjust((argb >> 8) & 0xFF, scale, shift);
                int b = adjust(argb & 0xFF, scale, shift);
                result.setRGB(x, y, (argb & 0xFF000000) | (r << 16) | (g << 8) | b);
            }
        }
        return result;
    }

    private static int adjust(int value, double scale, double shift) {
        // For example, value 200 at contrast 100 gives 272.5 * ... rounded to 273, which is
        // clamped to 255. Alpha is never adjusted.
        return clamp((int) Math.round((value - 127.5) * scale + 127.5 + shift));
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }

    private static BufferedImage toArgb(RenderedImage image) {
        BufferedImage result = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = result.createGraphics();
        // Drawing onto an ARGB canvas converts any source type. Sources without alpha come out
        // with alpha 255.
        g.drawImage(ImageUtilities.toBufferedImage(image), 0, 0, null);
        g.dispose();
        return result;
    }
}
