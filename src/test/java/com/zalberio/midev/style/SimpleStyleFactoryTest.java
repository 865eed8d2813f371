/*
 * Checks that SimpleStyleFactory builds pens and brushes from numbered patterns and that brush
 * patterns can be recovered from the brushes built. It also covers how
 * StyleUtilities.updateInterior turns an Interior holding only a pattern number and colors into
 * one drawn with an image and color adjustments. The last test builds a composite style with every
 * kind of part, copies it and changes the copy, showing both copy depth and that equals compares
 * nested parts.
 */
package com.zalberio.midev.style;

import com.zalberio.midev.unit.PaperLength;
import com.zalberio.midev.unit.PaperUnit;
import org.junit.jupiter.api.Test;

import java.awt.Color;
import java.net.URI;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SimpleStyleFactoryTest {

    @Test
    void penDashesScaleWithTheWidthAndCasedPensInterleave() {
        ILineStyle thin = SimpleStyleFactory.createPen(4, new PaperLength(1, PaperUnit.PIXEL), Color.BLACK);
        ILineStyle wide = SimpleStyleFactory.createPen(4, new PaperLength(3, PaperUnit.PIXEL), Color.BLACK);

        // Dash and gap lengths are twice the pen width: width 1 gives {2, 2} and width 3 gives {6,
        // 6}.
        assertArrayEquals(new float[]{2, 2}, thin.get(0).getDash().getDashes());
        assertArrayEquals(new float[]{6, 6}, wide.get(0).getDash().getDashes());
        ILineStyle cased = SimpleStyleFactory.createPen(33, new PaperLength(1, PaperUnit.PIXEL), Color.BLUE);
        // Pattern 33 gives a style drawn in INTERLEAVE mode made of two line parts.
        assertEquals(ILineStyle.DrawMode.INTERLEAVE, cased.getDrawMode());
        assertEquals(2, cased.size());
        // An unknown pattern number is rejected before the width is used, so a null width does not
        // matter here.
        assertThrows(InvalidStyleException.class, () -> SimpleStyleFactory.createPen(119, null, Color.BLACK));
    }

    @Test
    void patternBrushesNameTheirImageAndAreFoundAgainFromIt() {
        assertEquals(URI.create("mires:images/brushes/mipat5.bmp"), SimpleStyleFactory.createBmpUri(5));
        // Image names do not follow the pattern number in one scheme: 5 gives mipat5.bmp while 12
        // gives pat02.bmp.
        assertEquals(URI.create("mires:images/brushes/pat02.bmp"), SimpleStyleFactory.createBmpUri(12));
        for (int pattern : new int[]{2, 3, 12, 71}) {
            IInterior brush = SimpleStyleFactory.createBrush(pattern, Color.RED, Color.WHITE, true);
            // Each brush built from a pattern number gives the same number back when its first
            // rendition is examined.
            assertEquals(pattern, SimpleStyleFactory.calculateBrushPattern(brush.get(0)));
        }
        // Pattern 10 is rejected when building a brush.
        assertThrows(InvalidStyleException.class, () -> SimpleStyleFactory.createBrush(10, Color.RED, null, false));
    }

    @Test
    void updateInteriorGivesALegacyBrushItsRenditions() {
        Interior legacy = new Interior();
        legacy.setPattern(3);
        legacy.setForeground(Color.GREEN);
        legacy.setBackgroundTransparent(true);

        // The legacy brush has a pattern number and colors but no renditions; the update gives it
        // an image fill.
        IInterior updated = StyleUtilities.updateInterior(legacy);

        ImagePaint paint = (ImagePaint) updated.get(0).getFill();
        // Black in the pattern image is mapped to the foreground green, and white gets opacity 0
        // because the background was set transparent.
        assertEquals(new ColorAdjustment(Color.GREEN, null), paint.getColorAdjustmentSet().get(Color.BLACK));
        assertEquals(0, paint.getColorAdjustmentSet().get(Color.WHITE).getOpacity().intValue());
        IInterior filled = SimpleStyleFactory.createBrush(2, Color.RED, null, true);
        // A brush that already has renditions is returned as the same instance.
        assertSame(filled, StyleUtilities.updateInterior(filled));
    }

    @Test
    void everyKindOfStyleCopiesDeeplyAndComparesEqual() {
        CompositeStyle style = new CompositeStyle();
        style.setLineStyle(SimpleStyleFactory.createPen(59, new PaperLength(2, PaperUnit.POINT), Color.RED));
        // The area border shares the composite's line style.
        style.setAreaStyle(new AreaStyle(style.getLineStyle(), SimpleStyleFactory.createBrush(7, Color.RED, Color.BLUE, true)));
        IPointStyle points = SimpleStyleFactory.createFilledTrianglePointStyleForLineDirection(Color.BLUE, style.getLineStyle(), 96);
        points.add(SimpleStyleFactory.create30CompatibleSymbol(34, Color.RED, 12));
        BitmapSymbol bitmap = new BitmapSymbol();
        bitmap.setURI(URI.create("custsymb:pin.bmp"));
        bitmap.setHeight(IBitmapSymbol.Length.NATIVE);
        points.add(bitmap);
        style.setPointStyle(points);
        TextStyle text = new TextStyle();
        text.setFont(new FontImpl());
        text.getFont().setFamily("Arial");
        style.setTextStyle(text);
        style.setRasterStyle(StyleUtilities.convertToRasterStyle(new GridStyle()));
        style.setGridStyle(new GridStyle());

        // The copy must equal the original and hash the same before anything changes.
        ICompositeStyle copy = style.getCopy();

        assertEquals(style, copy);
        assertEquals(style.hashCode(), copy.hashCode());
        copy.getTextStyle().getFont().setFamily("Courier");
        ((IVectorSymbol) copy.getPointStyle().get(0)).getAreaStyle().getInterior().get(0).setFill(Color.GREEN);
        assertEquals("Arial", style.getTextStyle().getFont().getFamily());
        // The originals are unchanged while the copy differs, so equals compares nested content,
        // not just references.
        assertTrue(!style.equals(copy));
        assertEquals(Color.BLUE, ((IVectorSymbol) style.getPointStyle().get(0)).getAreaStyle().getInterior().get(0).getFill());
    }
}
