/*
 * Converts style clause strings to style objects with MapBasicStyleConvertor.getStyle and back
 * with getString, checking the parsed fields. The printed text comes back in one spelling: keyword
 * capitalised, a space before the parenthesis, no spaces after commas. Several clauses give a
 * composite, and malformed or unknown clauses raise InvalidStyleException.
 */
package com.zalberio.midev.style.mapbasic;

import com.zalberio.midev.style.IAreaStyle;
import com.zalberio.midev.style.ICompositeStyle;
import com.zalberio.midev.style.IFontSymbol;
import com.zalberio.midev.style.ILineStyle;
import com.zalberio.midev.style.IPointStyle;
import com.zalberio.midev.style.ITextStyle;
import com.zalberio.midev.style.InvalidStyleException;
import com.zalberio.midev.unit.PaperLength;
import com.zalberio.midev.unit.PaperUnit;
import org.junit.jupiter.api.Test;

import java.awt.Color;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

class MapBasicStyleConvertorTest {

    @Test
    void penToLineStyleAndBack() {
        // The three numbers are width, pattern and colour, as the second pen below shows. Here 2
        // becomes a width of 2 pixels and 16711680 the colour Color.RED.
        ILineStyle pen = (ILineStyle) MapBasicStyleConvertor.getStyle("Pen (2,2,16711680)");

        assertEquals(Integer.valueOf(2), pen.getPattern());
        assertEquals(new PaperLength(2, PaperUnit.PIXEL), pen.getWidth());
        assertEquals(Color.RED, pen.get(0).getStroke());
        assertEquals("Pen (2,2,16711680)", MapBasicStyleConvertor.getString(pen));
        // widths above 10 are tenths of a point
        ILineStyle pointPen = (ILineStyle) MapBasicStyleConvertor.getStyle("PEN(35, 5, 255)");
        // The expected 2.5 points for 35 fits (35 - 10) / 10, so the tenths are counted from 10.
        // The text printed back keeps the original 35.
        assertEquals(new PaperLength(2.5, PaperUnit.POINT), pointPen.getWidth());
        assertEquals("Pen (35,5,255)", MapBasicStyleConvertor.getString(pointPen));
    }

    @Test
    void brushKeepsOrDropsItsBackground() {
        // A third number gives an opaque background and its absence a transparent one, and
        // getString writes or omits it to match.
        IAreaStyle opaque = (IAreaStyle) MapBasicStyleConvertor.getStyle("Brush (5,255,65280)");
        IAreaStyle transparent = (IAreaStyle) MapBasicStyleConvertor.getStyle("Brush (5,255)");

        assertEquals(Boolean.FALSE, opaque.getInterior().isBackgroundTransparent());
        assertEquals(Boolean.TRUE, transparent.getInterior().isBackgroundTransparent());
        assertEquals("Brush (5,255,65280)", MapBasicStyleConvertor.getString(opaque));
        assertEquals("Brush (5,255)", MapBasicStyleConvertor.getString(transparent));
    }

    @Test
    void symbolsOfEachForm() {
        IPointStyle legacy = (IPointStyle) MapBasicStyleConvertor.getStyle("SYMBOL(50, 16711680, 5)");
        IPointStyle font = (IPointStyle) MapBasicStyleConvertor.getStyle("Symbol (65,0,12,\"Wingdings\",1,45)");
        IPointStyle bitmap = (IPointStyle) MapBasicStyleConvertor.getStyle("Symbol (\"pin.bmp\",255,24,2)");

        // The three-number form yields a font symbol whose character has code 50, which is '2'.
        // getString restores the three-number form rather than the font form.
        assertEquals("2", ((IFontSymbol) legacy.get(0)).getChars());
        assertEquals("Symbol (50,16711680,5)", MapBasicStyleConvertor.getString(legacy));
        assertEquals("Symbol (65,0,12,\"Wingdings\",1,45)", MapBasicStyleConvertor.getString(font));
        assertEquals("Symbol (\"pin.bmp\",255,24,2)", MapBasicStyleConvertor.getString(bitmap));
    }

    @Test
    void severalClausesMakeAComposite() {
        ICompositeStyle style = (ICompositeStyle) MapBasicStyleConvertor.getStyle(
                "Pen (1,2,0) Brush (2,16777215) Font (\"Arial\",1,10,0)");

        // The single Pen clause serves both as the line style and as the area border, and
        // getString writes the parts in Pen, Brush, Font order.
        assertEquals(style.getLineStyle(), style.getAreaStyle().getBorder());
        ITextStyle text = style.getTextStyle();
        assertEquals("Arial", text.getFont().getFamily());
        assertEquals("Pen (1,2,0) Brush (2,16777215) Font (\"Arial\",1,10,0)", MapBasicStyleConvertor.getString(style));
    }

    @Test
    void rejectsWhatIsNoStyle() {
        assertThrows(InvalidStyleException.class, () -> MapBasicStyleConvertor.getStyle("Pen (1,2"));
        assertThrows(InvalidStyleException.class, () -> MapBasicStyleConvertor.getStyle("Line (1,2,0)"));
        assertThrows(InvalidStyleException.class, () -> MapBasicStyleConvertor.getStyle("Symbol (20,0,12)"));
        assertThrows(InvalidStyleException.class, () -> MapBasicStyleConvertor.getStyle("Brush (10,0)"));
        // Lower case and spaces around the keyword, parentheses and commas are accepted.
        assertInstanceOf(ILineStyle.class, MapBasicStyleConvertor.getStyle(" pen ( 1 , 1 , 0 ) "));
    }
}
