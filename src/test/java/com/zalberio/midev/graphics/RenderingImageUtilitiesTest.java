/*
 * Checks that RenderingImageUtilities loads brush pattern bitmaps from URIs under the mapinfo and
 * mires schemes and recolours them with a paint's colour adjustments. A missing custsymb resource
 * must fail with a message key. An image a caller changes must not affect later loads of the same
 * URI. The brush comes from SimpleStyleFactory, whose first fill for pattern 3 is an ImagePaint
 * that carries both the URI and the adjustment set.
 */
package com.zalberio.midev.graphics;

import com.zalberio.midev.style.IInterior;
import com.zalberio.midev.style.ImagePaint;
import com.zalberio.midev.style.SimpleStyleFactory;
import com.zalberio.midev.util.MapInfoRuntimeException;
import org.junit.jupiter.api.Test;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.net.URI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class RenderingImageUtilitiesTest {

    @Test
    void patternBrushImageIsLoadedAndRecoloured() {
        // Pattern 3 with a red foreground and no background colour.
        IInterior brush = SimpleStyleFactory.createBrush(3, Color.RED, null, false);
        ImagePaint paint = (ImagePaint) brush.get(0).getFill();

        BufferedImage image = RenderingImageUtilities.getRenderedImage(paint.getURI());
        BufferedImage recoloured = RenderingImageUtilities.adjustColors(paint.getColorAdjustmentSet(), image);

        assertEquals(16, image.getWidth());
        // brush 3 is horizontal lines: a black row, then white rows
        assertEquals(Color.BLACK.getRGB(), image.getRGB(5, 0));
        assertEquals(Color.WHITE.getRGB(), image.getRGB(5, 1));
        // Black pattern pixels take the red foreground colour.
        assertEquals(Color.RED.getRGB(), recoloured.getRGB(5, 0));
        // White pattern pixels become fully transparent (alpha 0), as no background colour was
        // given.
        assertEquals(0, recoloured.getRGB(5, 1) >>> 24);
    }

    @Test
    void brushUrisAreServedUnderBothSchemesAndMissingSymbolsFailWithTheirKey() {
        // The mapinfo scheme; the mires scheme is used further down.
        BufferedImage image = RenderingImageUtilities.getRenderedImage(URI.create("mapinfo:images/brushes/pat61.bmp"));
        assertEquals(16, image.getHeight());
        MapInfoRuntimeException missing = assertThrows(MapInfoRuntimeException.class,
                () -> RenderingImageUtilities.getRenderedImage(URI.create("custsymb:no-such-symbol.bmp")));
        // The failure carries the key of its message rather than only text.
        assertEquals("ComEx_ResourceCannotBeFoundFromJar", missing.getMessageKey());
    }

    @Test
    void changingTheFirstLoadedBrushLeavesLaterCopiesAlone() {
        URI uri = URI.create("mires:images/brushes/pat42.bmp");
        BufferedImage first = RenderingImageUtilities.getRenderedImage(uri);
        int pixel = first.getRGB(0, 0);
        // Inverts a pixel in the image handed out first.
        first.setRGB(0, 0, ~pixel);

        // A fresh load still has the original pixel, so the image returned earlier is not the one
        // handed out again.
        assertEquals(pixel, RenderingImageUtilities.getRenderedImage(uri).getRGB(0, 0));
    }
}
