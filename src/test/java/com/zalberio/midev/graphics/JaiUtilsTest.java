/*
 * Runs JaiUtils transparency, grayscale and brightness/contrast operations on a two-pixel RGB
 * image, one pixel white and one (200, 100, 0), and checks the resulting pixels.
 */
package com.zalberio.midev.graphics;

import org.junit.jupiter.api.Test;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;

import static org.junit.jupiter.api.Assertions.assertEquals;

class JaiUtilsTest {

    @Test
    void rasterStyleOperationsChangeThePixels() {
        BufferedImage image = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, Color.WHITE.getRGB());
        image.setRGB(1, 0, new Color(200, 100, 0).getRGB());

        BufferedImage faded = (BufferedImage) JaiUtils.applyTransparency(image, 0.5f, Color.WHITE);
        BufferedImage gray = (BufferedImage) JaiUtils.applyGrayscale(image);
        RenderedImage neutral = JaiUtils.applyBrightnessAndContrast(50, 50, image);
        BufferedImage dark = (BufferedImage) JaiUtils.applyBrightnessAndContrast(0, 50, image);

        // The white pixel matches the colour passed to applyTransparency and ends fully
        // transparent.
        assertEquals(0, faded.getRGB(0, 0) >>> 24);
        // The other pixel gets half opacity: 0.5 of 255 is 127.5, read back as 128.
        assertEquals(128, faded.getRGB(1, 0) >>> 24);
        assertEquals(new Color(119, 119, 119).getRGB(), gray.getRGB(1, 0));
        // Brightness 50 with contrast 50 leaves the pixel as it was.
        assertEquals(image.getRGB(1, 0), ((BufferedImage) neutral).getRGB(1, 0));
        // Brightness 0 turns the pixel black whatever the contrast.
        assertEquals(Color.BLACK.getRGB(), dark.getRGB(1, 0));
    }
}
