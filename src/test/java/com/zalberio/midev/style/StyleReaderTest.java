/*
 * Parses style XML in the shown namespace through StyleReader and checks the style objects built
 * from it. Named style references go through a lookup that answers only the name "shared". The
 * cases cover a composite with pen, pattern brush, named part and bitmap symbol, a grid style
 * whose render component links to a data transform, and inputs the reader refuses.
 */
package com.zalberio.midev.style;

import com.zalberio.midev.unit.PaperLength;
import com.zalberio.midev.unit.PaperUnit;
import com.zalberio.midev.xml.read.IXmlReader;
import com.zalberio.midev.xml.read.XmlReaderUtilities;
import org.junit.jupiter.api.Test;

import java.awt.Color;
import java.net.URI;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

class StyleReaderTest {

    private static final String MXP = "xmlns=\"http://www.zalberio.com/mxp\"";

    private static IStyle read(String xml, Object named) {
        IXmlReader reader = XmlReaderUtilities.getReader(xml);
        // The lookup returns the given object for "shared" and null for any other name.
        return StyleReader.parseStyle(reader, name -> "shared".equals(name) ? named : null);
    }

    @Test
    void compositeWithPenAndPatternBrushAndNamedPart() {
        ILineStyle named = SimpleStyleFactory.createPen(2, new PaperLength(1, PaperUnit.PIXEL), Color.BLACK);
        String xml = "<CompositeStyle " + MXP + ">"
                + "<AreaStyle><LineStyle stroke=\"#ff0000\" width=\"3\"><Pen>mapinfo:Pen 33</Pen></LineStyle>"
                + "<Interior fill=\"(#id1)\"><Defs><Pattern id=\"id1\"><Bitmap uri=\"mapinfo:brush 5\">"
                + "<ColorAdjustmentSet><ColorAdjustment color-1=\"#000000\" color-2=\"#00ff00\"/>"
                + "<ColorAdjustment color-1=\"#ffffff\" color-2=\"#0000ff\"/></ColorAdjustmentSet>"
                + "</Bitmap></Pattern></Defs></Interior></AreaStyle>"
                + "<NamedStyleRef resourceID=\"shared\"/>"
                + "<PointStyle><Bitmap uri=\"mapinfo:brush 12\" height=\"native\"/></PointStyle>"
                + "</CompositeStyle>";

        ICompositeStyle style = (ICompositeStyle) read(xml, named);

        ILineStyle border = style.getAreaStyle().getBorder();
        assertEquals(Integer.valueOf(33), border.getPattern());
        // The pen code 33 gives the same INTERLEAVE drawing mode as building pen 33 with the
        // factory.
        assertEquals(ILineStyle.DrawMode.INTERLEAVE, border.getDrawMode());
        // The reader rebuilds the brush from its image: the color black is mapped to becomes the
        // foreground and the color white is mapped to becomes the background, giving green on
        // blue.
        assertEquals(SimpleStyleFactory.createBrush(5, Color.GREEN, Color.BLUE, null, null), style.getAreaStyle().getInterior());
        assertSame(named, style.getLineStyle());
        IBitmapSymbol bitmap = (IBitmapSymbol) style.getPointStyle().get(0);
        // A brush code used as a bitmap symbol's URI is turned into the same image URI the factory
        // makes for pattern 12.
        assertEquals(URI.create("mires:images/brushes/pat02.bmp"), bitmap.getURI());
        assertSame(IBitmapSymbol.Length.NATIVE, bitmap.getHeight());
    }

    @Test
    void gridStyleLinksItsRenderComponentToTheNamedTransform() {
        String xml = "<GridStyle " + MXP + " brightness=\"0.6\">"
                + "<RenderStyle type=\"LUTColor\" underviewInterpolation=\"Bilinear\">"
                + "<Component field=\"0\" band=\"1\" type=\"color\" dataTransform=\"t\"><ColorTable>Rainbow</ColorTable></Component>"
                + "<Hillshade><SunShadow enable=\"true\"><Angle>45</Angle></SunShadow></Hillshade></RenderStyle>"
                + "<DataTransformList><DataTransform name=\"T\" type=\"Custom\"><ColorBreaksList>"
                + "<ColorBreak value=\"0\" color=\"#0000ff\"/><ColorBreak value=\"10\" color=\"#ff0000\"/>"
                + "</ColorBreaksList></DataTransform></DataTransformList>"
                + "<GridInflectionList><GridInflection value=\"5\" color=\"#00ff00\"/></GridInflectionList></GridStyle>";

        IGridStyle grid = (IGridStyle) read(xml, null);

        // The component refers to the transform as "t" while it is declared as "T", so the link
        // relies on names matched regardless of case.
        RenderStyle render = grid.getRenderStyle();
        assertEquals(UnderviewInterpolationType.BILINEAR, render.getUnderviewInterpolation());
        Component color = render.getComponentList().get(0);
        assertEquals("Rainbow", color.getColorTable());
        assertEquals(List.of(new ColorBreak(0, Color.BLUE), new ColorBreak(10, Color.RED)),
                color.getDataTransform().getColorBreaksList());
        assertEquals(45, render.getHillshade().getSunShadow().getAngle());
        // The brightness attribute 0.6 is read back as 60, a scale of 100.
        assertEquals(60, grid.getBrightness().doubleValue(), 1e-9);
        assertEquals(Color.GREEN, grid.getInflectionList().get(0).getColor());
    }

    @Test
    void unknownElementsAndMissingPatternsAreRejected() {
        // An element the reader does not handle as a style throws UnsupportedOperationException.
        assertThrows(UnsupportedOperationException.class, () -> read("<Pen " + MXP + "/>", null));
        // The fill points to a pattern id that no Defs entry declares, which fails with
        // StylePersistenceException.
        assertThrows(StylePersistenceException.class, () -> read("<AreaStyle " + MXP + "><Interior fill=\"(#x)\"/></AreaStyle>", null));
    }
}
