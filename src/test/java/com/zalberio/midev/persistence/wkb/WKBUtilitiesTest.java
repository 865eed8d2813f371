/*
 * Round-trips geometries through WKBUtilities.toWKB and fromWKB under a WGS84 long/lat spatial
 * info and checks the result position by position. The tests pin the header bytes of ISO-typed
 * output and show that a big-endian EWKB z flag is read too. They also show that an open ring
 * comes back closed and that a measure survives without z. Truncated, padded, wrongly ordered or
 * unknown-typed input must raise InvalidGeometryException.
 */
package com.zalberio.midev.persistence.wkb;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.coordsys.CoordSysConstants;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.ILineString;
import com.zalberio.midev.geometry.IMultiCurve;
import com.zalberio.midev.geometry.IMultiPolygon;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.geometry.IPolygon;
import com.zalberio.midev.geometry.IRing;
import com.zalberio.midev.geometry.InvalidGeometryException;
import com.zalberio.midev.geometry.MValue;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.impl.Curve;
import com.zalberio.midev.geometry.impl.DirectPositionArray;
import com.zalberio.midev.geometry.impl.LineString;
import com.zalberio.midev.geometry.impl.MultiCurve;
import com.zalberio.midev.geometry.impl.MultiPolygon;
import com.zalberio.midev.geometry.impl.Point;
import com.zalberio.midev.geometry.impl.Polygon;
import com.zalberio.midev.geometry.impl.Ring;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class WKBUtilitiesTest
{
    /**
     * The same spatial info is used to build geometries and as the first argument of fromWKB.
     */
    private static final SpatialInfo SI = new SpatialInfo(CoordSysConstants.longLatWGS84);

    /**
     * Builds a ring from x, y, z triples; ring(0, 0, 1, 10, 0, 2) gives (0, 0, 1) and (10, 0, 2).
     * An argument count that is not a multiple of three runs past the array.
     */
    private static Ring ring(double... xy)
    {
        DirectPositionArray dpa = new DirectPositionArray();
        for (int i = 0; i < xy.length; i += 3)
        {
            dpa.add(new DirectPosition(xy[i], xy[i + 1], xy[i + 2]));
        }
        return new Ring(SI, new LineString(SI, dpa));
    }

    @Test
    void polygonWithHoleAndZRoundTrip()
    {
        // the exterior ring is left open: WKB rings are closed on writing
        Ring shell = ring(0, 0, 1, 10, 0, 2, 10, 10, 3, 0, 10, 4);
        // The hole is already closed, since its first and last positions are both (2, 2, 5).
        Ring hole = ring(2, 2, 5, 4, 2, 5, 4, 4, 5, 2, 2, 5);
        MultiPolygon polygon = new MultiPolygon(SI, new Polygon(SI, shell, Arrays.asList(hole)));

        IFeatureGeometry read = WKBUtilities.fromWKB(SI, WKBUtilities.toWKB(polygon));

        assertEquals(GeometryType.MULTI_POLYGON, read.getType());
        IPolygon p = ((IMultiPolygon) read).iterator().next();
        IRing exterior = p.getExteriorRing();
        // The shell was given four points; the writer closes it by repeating the first, so there
        // are five and index 4 is (0, 0, 1) again.
        assertEquals(5, exterior.asLineString().getControlPointCount());
        assertEquals(new DirectPosition(10, 10, 3), exterior.asLineString().getControlPoint(2, new DirectPosition()));
        assertEquals(new DirectPosition(0, 0, 1), exterior.asLineString().getControlPoint(4, new DirectPosition()));
        assertEquals(1, p.getInteriorRingCount());
        assertEquals(new DirectPosition(4, 4, 5), p.getInteriorRingIterator().next().asLineString().getControlPoint(2, new DirectPosition()));
    }

    @Test
    void isoAndExtendedZFlagsBothRead()
    {
        // 29 bytes = 1 byte-order byte + 4 type bytes + 3 doubles of 8 bytes.
        byte[] wkb = WKBUtilities.toWKB(new Point(SI, new DirectPosition(1, 2, 3)));
        // little endian, ISO type 1001 (point z), x y z
        assertEquals(29, wkb.length);
        // Byte order 1 means little endian, and 1001 = 0x03E9 stored low byte first as E9 03 00
        // 00.
        assertArrayEquals(new byte[] { 1, (byte) 0xE9, 3, 0, 0 }, Arrays.copyOf(wkb, 5));

        // the same point as big-endian EWKB: type 0x80000001
        byte[] ewkb = java.nio.ByteBuffer.allocate(29).put((byte) 0).putInt(0x80000001).putDouble(1).putDouble(2).putDouble(3).array();
        IPoint point = (IPoint) WKBUtilities.fromWKB(SI, ewkb);
        assertEquals(new DirectPosition(1, 2, 3), point.getDirectPosition());

        // a 2D point stays without z
        assertFalse(WKBUtilities.fromWKB(SI, WKBUtilities.toWKB(new Point(SI, new DirectPosition(1, 2)))).zSet());
    }

    @Test
    void measuresWithoutZRoundTrip()
    {
        DirectPositionArray dpa = new DirectPositionArray();
        // Only the first position carries a measure.
        DirectPosition measured = new DirectPosition(0, 0);
        measured.setM(new MValue(7.5));
        dpa.add(measured);
        dpa.add(new DirectPosition(1, 1));
        byte[] wkb = WKBUtilities.toWKB(new MultiCurve(SI, new Curve(SI, new LineString(SI, dpa))));
        // ISO type 2005 (multi line string m); the missing measure is written as NaN
        assertArrayEquals(new byte[] { 1, (byte) 0xD5, 7 }, Arrays.copyOf(wkb, 3));

        ILineString read = ((IMultiCurve) WKBUtilities.fromWKB(SI, wkb)).iterator().next().asLineString();
        // The NaN written for the second position comes back as no measure, not as a NaN value.
        assertEquals(new MValue(7.5), read.getControlPoint(0, new DirectPosition()).getM());
        assertFalse(read.getControlPoint(1, new DirectPosition()).mSet());
        assertFalse(read.zSet());
    }

    @Test
    void brokenWKBRejected()
    {
        // A 2D point takes 1 + 4 + 16 = 21 bytes.
        byte[] wkb = WKBUtilities.toWKB(new Point(SI, new DirectPosition(1, 2)));
        // Both one byte short and one byte extra are refused, so the reader requires the array to
        // be consumed exactly.
        assertThrows(InvalidGeometryException.class, () -> WKBUtilities.fromWKB(SI, Arrays.copyOf(wkb, wkb.length - 1)));
        assertThrows(InvalidGeometryException.class, () -> WKBUtilities.fromWKB(SI, Arrays.copyOf(wkb, wkb.length + 1)));
        byte[] badOrder = wkb.clone();
        // Only 0 and 1 are valid order bytes.
        badOrder[0] = 7;
        assertThrows(InvalidGeometryException.class, () -> WKBUtilities.fromWKB(SI, badOrder));
        byte[] unknownType = wkb.clone();
        // Byte 1 is the low type byte in little-endian output, so the type becomes 17 and the
        // message must name it.
        unknownType[1] = 17;
        InvalidGeometryException e = assertThrows(InvalidGeometryException.class, () -> WKBUtilities.fromWKB(SI, unknownType));
        assertTrue(e.getMessage().contains("17"), e.getMessage());
    }
}
