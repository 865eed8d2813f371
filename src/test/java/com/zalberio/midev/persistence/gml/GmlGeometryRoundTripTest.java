/*
 * Round-trips geometries through the GML writers and GmlGeometryReader, and reads hand-written
 * GML. write runs a body against an XML writer over a byte buffer and returns the UTF-8 text, and
 * reader wraps text in an XmlReaderImpl. line builds a LineString from flat x, y pairs, and
 * position reads one control point of a polygon's exterior ring. Several tests put a sibling
 * element after the geometry and read it afterwards, showing that the reader stops exactly at the
 * end of the geometry.
 */
package com.zalberio.midev.persistence.gml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.coordsys.CoordSysConstants;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.IMultiCurve;
import com.zalberio.midev.geometry.IMultiFeatureGeometry;
import com.zalberio.midev.geometry.IMultiPolygon;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.geometry.IPolygon;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.impl.Curve;
import com.zalberio.midev.geometry.impl.DirectPositionArray;
import com.zalberio.midev.geometry.impl.FeatureGeometry;
import com.zalberio.midev.geometry.impl.LegacyArc;
import com.zalberio.midev.geometry.impl.LineString;
import com.zalberio.midev.geometry.impl.MultiCurve;
import com.zalberio.midev.geometry.impl.MultiFeatureGeometry;
import com.zalberio.midev.geometry.impl.MultiPolygon;
import com.zalberio.midev.geometry.impl.Point;
import com.zalberio.midev.geometry.impl.Polygon;
import com.zalberio.midev.geometry.impl.Rectangle;
import com.zalberio.midev.geometry.impl.Ring;
import com.zalberio.midev.unit.Angle;
import com.zalberio.midev.unit.AngularUnit;
import com.zalberio.midev.xml.read.IXmlReader;
import com.zalberio.midev.xml.read.XmlReaderImpl;
import com.zalberio.midev.xml.write.IXmlWriter;
import com.zalberio.midev.xml.write.XmlWriterImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

class GmlGeometryRoundTripTest
{
    /**
     * WGS84 longitude/latitude is written latitude first in GML, while Web Mercator keeps x y
     * order.
     */
    static final SpatialInfo WGS84 = new SpatialInfo(CoordSysConstants.longLatWGS84);
    static final SpatialInfo MERCATOR = new SpatialInfo(CoordSysConstants.projected3857);

    static String write(Consumer<IXmlWriter> body)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IXmlWriter w = new XmlWriterImpl(out);
        body.accept(w);
        // Closing before reading the buffer makes the finished document available as text.
        w.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static IXmlReader reader(String xml)
    {
        return new XmlReaderImpl(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), false);
    }

    static LineString line(SpatialInfo si, double... xy)
    {
        DirectPositionArray dpa = new DirectPositionArray();
        // xy must hold an even number of values, x then y, as each step reads two.
        for (int i = 0; i < xy.length; i += 2)
        {
            dpa.add(new DirectPosition(xy[i], xy[i + 1]));
        }
        return new LineString(si, dpa);
    }

    static DirectPosition position(IPolygon polygon, int index)
    {
        return polygon.getExteriorRing().asLineString().getControlPoint(index, new DirectPosition());
    }

    @Test
    void polygonWithHoleThroughGml3AndBack()
    {
        // EPSG:4326 has latitude first, so posList is written y x and read back x y
        Polygon polygon = new Polygon(WGS84, new Ring(WGS84, line(WGS84, 10, 50, 12, 50, 12, 52, 10, 50)),
                Arrays.asList(new Ring(WGS84, line(WGS84, 10.5, 50.5, 11, 50.5, 11, 51, 10.5, 50.5))));
        // SequentialIdWriter gives the first gml:id the value id-1, which the second check
        // expects.
        String xml = write(w -> new Gml3GeometryWriter(new SequentialIdWriter()).writeFeatureGeometry(w, new MultiPolygon(WGS84, polygon),
                GML3MinorVersions.GML_3_1_1));
        // The exterior ring (10,50), (12,50), (12,52), (10,50) appears with each pair swapped as
        // 50 10 50 12 52 12 50 10.
        assertTrue(xml.contains("<gml:posList>50 10 50 12 52 12 50 10</gml:posList>"), xml);
        assertTrue(xml.contains("gml:id=\"id-1\""), xml);

        IMultiPolygon read = (IMultiPolygon) new GmlGeometryReader().readFeatureGeometry(reader(xml));
        IPolygon p = read.iterator().next();
        // Position 2 comes back as x 12, y 52, so the reader undid the swap.
        assertEquals(new DirectPosition(12, 52), position(p, 2));
        assertEquals(1, p.getInteriorRingCount());
        assertEquals(new DirectPosition(11, 51), p.getInteriorRingIterator().next().asLineString().getControlPoint(2, new DirectPosition()));
        // The srsName written must resolve back to a coordinate system equivalent to WGS84.
        assertTrue(read.getCoordSys().equivalent(CoordSysConstants.longLatWGS84));
    }

    @Test
    void gml2MultiGeometryKeepsZAndLargeNumbers()
    {
        // The text check below wants 12000000.5 and -0.00001 written in plain decimal form and the
        // z value 7 kept.
        Point point = new Point(MERCATOR, new DirectPosition(12000000.5, -0.00001, 7));
        MultiCurve curve = new MultiCurve(MERCATOR, new Curve(MERCATOR, line(MERCATOR, 0, 0, 1, 1)));
        MultiFeatureGeometry multi = new MultiFeatureGeometry(MERCATOR, Arrays.<FeatureGeometry>asList(point, curve));
        // a sibling after the geometry shows that the reader leaves the whole MultiGeometry
        String xml = write(w -> {
            w.writeStartElement("doc", "");
            new Gml2GeometryWriter().writeFeatureGeometry(w, multi);
            w.writeElementString("after", "", "x");
            w.writeEndElement();
        });
        // The GML 2 writer puts the point in a coordinates element with x, y and z separated by
        // commas.
        assertTrue(xml.contains("<gml:coordinates>12000000.5,-0.00001,7</gml:coordinates>"), xml);

        IXmlReader r = reader(xml);
        r.readStartElement("doc");
        IMultiFeatureGeometry read = (IMultiFeatureGeometry) new GmlGeometryReader().readFeatureGeometry(r);
        assertEquals("x", r.readElementString("after"));

        // The members are reached through separate iterators for points and for curves.
        IPoint readPoint = read.getPointIterator().next();
        assertEquals(new DirectPosition(12000000.5, -0.00001, 7), readPoint.getDirectPosition());
        IMultiCurve readCurve = read.getMultiCurveIterator().next();
        assertEquals(new DirectPosition(1, 1), readCurve.iterator().next().asLineString().getControlPoint(1, new DirectPosition()));
    }

    @Test
    void legacyShapesAndEnvelopesThroughMxpAndBack()
    {
        // The rectangle from (1,2) to (3,4) bounds the arc.
        Rectangle rect = new Rectangle(MERCATOR, new DirectPosition(1, 2), new DirectPosition(3, 4));
        // The start angle is 0 degrees and the end is π/2 radians, so the two angles begin in
        // different units.
        LegacyArc arc = new LegacyArc(rect, new Angle(0, AngularUnit.DEGREE), new Angle(Math.PI / 2, AngularUnit.RADIAN));
        GmlGeometryWriter writer = new GmlGeometryWriter(new NoIdWriter());
        String xml = write(w -> {
            w.writeStartElement("doc", "");
            writer.writeArc(w, arc, true, GML3MinorVersions.GML_3_0_0);
            // An envelope in WGS84 is written as a GML 3.2.1 Envelope, then a null envelope as a
            // Box with no version.
            writer.writeBoundedBy(w, new Envelope(1, 2, 3, 4, WGS84), true, GmlElements.ENVELOPE, GML3MinorVersions.GML_3_2_1);
            writer.writeBoundedBy(w, null, true, GmlElements.BOX, null);
            w.writeEndElement();
        });

        IXmlReader r = reader(xml);
        r.readStartElement("doc");
        GmlGeometryReader reader = new GmlGeometryReader();
        IFeatureGeometry readArc = reader.readFeatureGeometry(r);
        assertEquals(GeometryType.LEGACY_ARC, readArc.getType());
        // both angles are in the start angle's unit
        assertEquals(90, ((LegacyArc) readArc).getEndAngle().getValue(), 1e-9);
        assertEquals(new DirectPosition(3, 4), ((LegacyArc) readArc).getRectangle().getUpperRight());
        // lowerCorner and upperCorner of GML 3.2, latitude first
        assertTrue(xml.contains("<gml:lowerCorner>2 1</gml:lowerCorner>"), xml);
        // The 3.2 envelope reads back with (1, 2) as its lower left, so the latitude-first order
        // is undone.
        Envelope envelope = reader.readBoundedBy(r);
        assertEquals(new DirectPosition(1, 2), envelope.getLowerLeft());
        // The bounded-by written for a null envelope reads back as null.
        assertEquals(null, reader.readBoundedBy(r));
    }

    @Test
    void srsNameFaults()
    {
        IFeatureGeometry polygon = new MultiPolygon(MERCATOR, new Polygon(MERCATOR, new Ring(MERCATOR, line(MERCATOR, 0, 0, 1, 0, 1, 1, 0, 0))));
        String xml = write(w -> new Gml2GeometryWriter().writeFeatureGeometry(w, polygon, false));
        // without an srsName on the geometry nor a parent's, the reader has no coordinate system
        assertThrows(GmlRuntimeException.class, () -> new GmlGeometryReader().readFeatureGeometry(reader(xml)));

        // the GML 2 URN is read in its standard spelling and written back as read
        ICoordSysFormat format = GmlCoordSysFormat.forSrsName("urn:EPSG:geographicCRS:4326");
        // Parsing and formatting with the same format give back the coordinate system and the URN
        // string unchanged.
        assertTrue(format.parse("urn:EPSG:geographicCRS:4326").equivalent(CoordSysConstants.longLatWGS84));
        assertEquals("urn:EPSG:geographicCRS:4326", format.format(CoordSysConstants.longLatWGS84));
        // WGS84 counts as latitude first and Web Mercator does not, which decides whether
        // positions are swapped.
        assertTrue(YxOrder.isYxOrder(CoordSysConstants.longLatWGS84));
        assertFalse(YxOrder.isYxOrder(CoordSysConstants.projected3857));
    }

    @Test
    void coordinatesWithOwnSeparatorsKeepZ()
    {
        // The coordinates element declares its own separators: ';' between tuples and ',' inside
        // them, with three values per tuple.
        String xml = "<gml:LineString xmlns:gml='http://www.opengis.net/gml' srsName='EPSG:3857'>"
                + "<gml:coordinates decimal='.' cs=',' ts=';'>1,2,3;4,5,6</gml:coordinates></gml:LineString>";
        IMultiCurve read = (IMultiCurve) new GmlGeometryReader().readFeatureGeometry(reader(xml));
        // The second tuple 4,5,6 becomes x 4, y 5, z 6.
        assertEquals(new DirectPosition(4, 5, 6), read.iterator().next().asLineString().getControlPoint(1, new DirectPosition()));
    }

    @Test
    void posListWithLineBreaksBetweenPairs()
    {
        // The line breaks and indentation between pairs must be read as ordinary whitespace.
        String xml = "<gml:LineString xmlns:gml='http://www.opengis.net/gml' srsName='EPSG:3857'>"
                + "<gml:posList>0 0\n    1 2\n    3 4</gml:posList></gml:LineString>";
        IMultiCurve read = (IMultiCurve) new GmlGeometryReader().readFeatureGeometry(reader(xml));
        // The third pair, (3, 4) at index 2, shows that all three pairs were kept.
        assertEquals(new DirectPosition(3, 4), read.iterator().next().asLineString().getControlPoint(2, new DirectPosition()));
    }

    @Test
    void geometryMembersStepOverAnUnknownMemberAndLeaveTheMultiGeometry()
    {
        // The test name treats the Surface holding only empty patches as an unknown member to step
        // over before the Point.
        String xml = "<doc xmlns:gml='http://www.opengis.net/gml'><gml:MultiGeometry srsName='EPSG:3857'><gml:geometryMembers>"
                + "<gml:Surface><gml:patches/></gml:Surface><gml:Point><gml:pos>1 2</gml:pos></gml:Point>"
                + "</gml:geometryMembers></gml:MultiGeometry><after>x</after></doc>";
        IXmlReader r = reader(xml);
        r.readStartElement("doc");
        new GmlGeometryReader().readFeatureGeometry(r);
        // Reading after shows that the reader left the whole MultiGeometry, not only the member
        // list.
        assertEquals("x", r.readElementString("after"));
    }
}
