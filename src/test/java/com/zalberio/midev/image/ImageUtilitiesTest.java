/*
 * Checks that ImageUtilities writes PNG and JPEG with a given dots-per-inch resolution, reads
 * images back, strips alpha and refuses unknown MIME types. The resolution is checked by reading
 * the standard Image I/O metadata tree of the written bytes. There, HorizontalPixelSize is in
 * millimetres per pixel, so 150 dpi should read back as 25.4 / 150 ≈ 0.1693.
 */
package com.zalberio.midev.image;

import org.junit.jupiter.api.Test;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataFormatImpl;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ImageUtilitiesTest {

    /**
     * A 3 × 2 ARGB image with one translucent pixel (alpha 40) and one opaque orange pixel; the
     * untouched pixels stay zero, fully transparent black.
     */
    private static BufferedImage sample() {
        BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, new Color(10, 20, 30, 40).getRGB());
        image.setRGB(2, 1, Color.ORANGE.getRGB());
        return image;
    }

    @Test
    void pngIsWrittenWithItsResolutionAndReadBack() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageUtilities.write(sample(), out, "image/png", 150);

        BufferedImage back = ImageUtilities.toBufferedImage(ImageUtilities.read(new ByteArrayInputStream(out.toByteArray())));

        // The translucent alpha survives the PNG round trip unchanged.
        assertEquals(new Color(10, 20, 30, 40).getRGB(), back.getRGB(0, 0));
        assertEquals(Color.ORANGE.getRGB(), back.getRGB(2, 1));
        // The loose tolerance allows for PNG storing whole pixels per metre: 150 / 0.0254 ≈
        // 5905.5, stored as a whole number, reads back slightly off 0.16933.
        assertEquals(25.4 / 150, horizontalPixelSize(out.toByteArray()), 1e-4);
    }

    @Test
    void jpegIsWrittenWithItsResolutionInDotsPerInch() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG holds no alpha channel, so the image is stripped to RGB before writing.
        ImageUtilities.write(ImageUtilities.stripAlpha(sample()), out, "image/jpeg", 150);

        assertEquals(25.4 / 150, horizontalPixelSize(out.toByteArray()), 1e-4);
    }

    private static double horizontalPixelSize(byte[] image) throws IOException {
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(image))) {
            // Takes the first reader that recognises the bytes; with none, next throws
            // NoSuchElementException.
            ImageReader reader = ImageIO.getImageReaders(in).next();
            reader.setInput(in);
            IIOMetadata metadata = reader.getImageMetadata(0);
            IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(IIOMetadataFormatImpl.standardMetadataFormatName);
            // The standard tree holds the pixel size under Dimension; item(0) is null if the
            // writer stored none, making the attribute read fail.
            IIOMetadataNode size = (IIOMetadataNode) root.getElementsByTagName("HorizontalPixelSize").item(0);
            return Double.parseDouble(size.getAttribute("value"));
        }
    }

    @Test
    void alphaIsStrippedAndUnknownFormatsAreRefused() {
        RenderedImage rgb = ImageUtilities.stripAlpha(sample());

        // Three bands, red, green and blue, with the alpha band gone.
        assertEquals(3, rgb.getSampleModel().getNumBands());
        // Opaque pixels keep their colour after stripping.
        assertEquals(Color.ORANGE.getRGB(), ImageUtilities.toBufferedImage(rgb).getRGB(2, 1));
        // An unknown MIME type fails with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> ImageUtilities.toByteArray(sample(), "image/x-none"));
    }
}
