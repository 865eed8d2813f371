/*
 * Round-trips styles through XML: each is written by StyleWriter into a byte buffer, parsed back
 * with StyleReader.parseStyle and compared with equals. One test fills every part of a composite
 * style. The other covers several single styles whose opacity is zero or whose background flag is
 * off, and compares hashCode as well.
 */
package com.zalberio.midev.style;

import com.zalberio.midev.style.mapbasic.MapBasicStyleConvertor;
import com.zalberio.midev.unit.Angle;
import com.zalberio.midev.unit.AngularUnit;
import com.zalberio.midev.unit.PaperLength;
import com.zalberio.midev.unit.PaperUnit;
import com.zalberio.midev.xml.read.XmlReaderImpl;
import com.zalberio.midev.xml.write.IXmlWriter;
import com.zalberio.midev.xml.write.XmlWriterImpl;
import org.junit.jupiter.api.Test;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.jupiter.api.Assertions.assertEquals;

class StyleWriterTest {

    /**
     * Writes the style between writeStartDocument and writeEndDocument and takes the bytes only
     * after close. It parses them with a resolver that answers null for every name it is given.
     */
    private static IStyle roundTrip(IStyle style) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IXmlWriter writer = new XmlWriterImpl(out);
        writer.writeStartDocument();
        new StyleWriter(writer).write(style);
        writer.writeEndDocument();
        writer.close();
        return StyleReader.parseStyle(new XmlReaderImpl(new ByteArrayInputStream(out.toByteArray()), false), name -> null);
    }

    @Test
    void compositeStyleWrittenAndReadBackIsEqual() {
        CompositeStyle style = new CompositeStyle();
        ILineStyle pen = SimpleStyleFactory.createPen(2, new PaperLength(2, PaperUnit.PIXEL), Color.RED);
        style.setLineStyle(pen);
        style.setAreaStyle(new AreaStyle(pen.getCopy(), SimpleStyleFactory.createBrush(5, Color.GREEN, Color.BLUE, true)));
        FontImpl font = new FontImpl();
        font.setFamily("Arial");
        font.setSize(new PaperLength(12, PaperUnit.POINT));
        font.setPaint(Color.BLACK);
        FontSymbol symbol = new FontSymbol();
        symbol.setChars("A");
        symbol.setFont(font);
        symbol.setRotation(new Angle(30, AngularUnit.DEGREE));
        style.setPointStyle(new PointStyle(new ISymbol[]{symbol}));
        RasterStyle raster = new RasterStyle();
        raster.setContrast(57.0); // written as 0.57, which times 100.0 is 56.99999999999999
        raster.setOpacity(0.5);
        style.setRasterStyle(raster);

        // Passes only if the 56.99999999999999 read back for contrast still counts as equal to
        // 57.0, whether by rounding on reading or inside equals.
        assertEquals(style, roundTrip(style));
    }

    @Test
    void stylesWithAClearPartAreEqualAfterXml() {
        ILineStyle pen = SimpleStyleFactory.createPen(1, new PaperLength(1, PaperUnit.PIXEL), Color.BLACK);
        IStyle brush = new AreaStyle(SimpleStyleFactory.createPen(2, new PaperLength(1, PaperUnit.PIXEL), Color.RED),
                SimpleStyleFactory.createBrush(5, Color.GREEN, Color.BLUE, false));
        IStyle symbol = MapBasicStyleConvertor.getStyle("Symbol (\"pin.bmp\",255,24,0)");
        IStyle composite = MapBasicStyleConvertor.getStyle("Pen (1,2,0) Brush (5,255)");
        // The quoted-file Symbol form must yield a point style whose first symbol is an
        // IBitmapSymbol, or the cast below throws ClassCastException. That symbol's opacity is
        // then set to 0.
        IPointStyle tinted = (IPointStyle) MapBasicStyleConvertor.getStyle("Symbol (\"pin.bmp\",255,24,2)");
        ((IBitmapSymbol) tinted.get(0)).getColorAdjustments().setOpacity(0);
        // Integer numbers, as a raster .tab gives them
        RasterStyle raster = new RasterStyle();
        raster.setOpacity(0);
        raster.setBrightness(50);
        GridStyle grid = new GridStyle();
        grid.setOpacity(0);

        // Each of the seven styles is round-tripped on its own. Comparing hashCode too catches a
        // read-back that equals the original but hashes differently, which would break its use as
        // a hash key.
        for (IStyle style : new IStyle[]{pen, brush, symbol, composite, tinted, raster, grid}) {
            IStyle back = roundTrip(style);
            assertEquals(style, back);
            assertEquals(style.hashCode(), back.hashCode());
        }
    }
}
