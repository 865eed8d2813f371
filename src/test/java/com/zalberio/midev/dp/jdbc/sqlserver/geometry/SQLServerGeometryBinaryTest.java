/*
 * Tests the SQL Server geometry binary writer and reader on Web Mercator shapes. A polygon with a
 * hole is written and read back and compared by envelope and area, a point's bytes are decoded
 * field by field, and the last shape entry of a collection ending in an empty point is inspected.
 * Every writer and reader is built with the flag false, and the ring helper turns flat coordinate
 * lists into rings.
 */
package com.zalberio.midev.dp.jdbc.sqlserver.geometry;

import com.zalberio.midev.coordsys.CoordSysConstants;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.impl.DirectPositionArray;
import com.zalberio.midev.geometry.impl.FeatureGeometry;
import com.zalberio.midev.geometry.impl.GeometryFactory;
import com.zalberio.midev.geometry.impl.LineString;
import com.zalberio.midev.geometry.impl.MultiCurve;
import com.zalberio.midev.geometry.impl.MultiFeatureGeometry;
import com.zalberio.midev.geometry.impl.MultiPolygon;
import com.zalberio.midev.geometry.impl.Point;
import com.zalberio.midev.geometry.impl.Polygon;
import com.zalberio.midev.geometry.impl.Ring;
import com.zalberio.midev.unit.ComputationType;
import com.zalberio.midev.unit.AreaUnit;

import org.junit.jupiter.api.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

class SQLServerGeometryBinaryTest
{
    /**
     * Shared by every geometry and by the reader; its coordinate system is what puts 3857 in the
     * first four bytes checked below.
     */
    private static final SpatialInfo MERCATOR = new SpatialInfo(CoordSysConstants.projected3857);

    /**
     * Takes x, y pairs in order, so it needs an even count: an odd count makes xy[i + 1] throw
     * ArrayIndexOutOfBoundsException. Callers repeat the first pair at the end to close the ring.
     */
    private static Ring ring(final double... xy)
    {
        final DirectPositionArray positions = new DirectPositionArray();
        for (int i = 0; i < xy.length; i += 2)
        {
            positions.add(xy[i], xy[i + 1]);
        }
        return new Ring(MERCATOR, new LineString(MERCATOR, positions));
    }

    @Test
    void polygonWithHoleRoundTrips()
    {
        // The outer ring runs counterclockwise and the hole clockwise. The square has area 100 and
        // the hole area 4.
        final MultiPolygon square = new MultiPolygon(MERCATOR, new Polygon(MERCATOR, ring(0, 0, 10, 0, 10, 10, 0, 10, 0, 0),
                Collections.singletonList(ring(2, 2, 2, 4, 4, 4, 4, 2, 2, 2))));

        final byte[] bytes = new SQLServerGeometryWriter(false).write(square);
        final IFeatureGeometry read = new SQLServerGeometryReader(MERCATOR, false).read(bytes);

        // The hole lies inside the square, so both envelopes are (0, 0)-(10, 10) whether or not
        // the hole survives.
        assertEquals(square.getEnvelope(), read.getEnvelope());
        // The area is what catches a lost hole: 100 - 4 = 96, and without the hole it would read
        // 100.
        assertEquals(96, read.getArea(ComputationType.CARTESIAN).getValue(AreaUnit.SQUARE_METER), 1e-9);
    }

    /** SQL Server's serialization of a point: SRID, version 1, flags "valid, single point", then x and y. */
    @Test
    void pointIsWrittenInTheShortForm()
    {
        final byte[] bytes = new SQLServerGeometryWriter(false).write(
                new GeometryFactory(MERCATOR).newPoint(new DirectPosition(1.5, -2.25)));

        // SQL Server serializes geometry little-endian, so the buffer must be switched from Java's
        // default big-endian order before reading.
        final ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        // 22 bytes = 4 for the SRID + 1 for the version + 1 for the flags + 8 for x + 8 for y.
        assertEquals(22, bytes.length);
        assertEquals(3857, buffer.getInt());
        assertEquals(1, buffer.get());
        assertEquals(0x0C, buffer.get());
        assertEquals(1.5, buffer.getDouble());
        assertEquals(-2.25, buffer.getDouble());
    }

    /** An empty point in a collection is a shape with no figure: its figure offset, the last int written, is -1. */
    @Test
    void emptyPointInACollectionHasNoFigure()
    {
        final DirectPositionArray positions = new DirectPositionArray();
        positions.add(0, 0);
        positions.add(3, 4);
        // The empty point comes last, so its shape entry is the last record in the bytes.
        final MultiFeatureGeometry collection = new MultiFeatureGeometry(MERCATOR, Arrays.<FeatureGeometry>asList(
                new MultiCurve(MERCATOR, new LineString(MERCATOR, positions)), new Point(MERCATOR, new DirectPosition(Double.NaN, Double.NaN))));

        final byte[] bytes = new SQLServerGeometryWriter(false).write(collection);

        // In a shape entry the figure offset is followed by a one-byte type, so the last shape's
        // offset starts five bytes before the end.
        assertEquals(-1, ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getInt(bytes.length - 5));
    }

    /** A point at the origin is a real point, in the short form; only a point with NaN coordinates is empty, also after a read. */
    @Test
    void pointAtTheOriginIsNotWrittenAsEmpty()
    {
        final SQLServerGeometryWriter writer = new SQLServerGeometryWriter(false);
        final SQLServerGeometryReader reader = new SQLServerGeometryReader(MERCATOR, false);

        final byte[] bytes = writer.write(new Point(MERCATOR, new DirectPosition(0, 0)));
        assertEquals(22, bytes.length);
        // Byte 5 is the flags byte, after the 4-byte SRID and the 1-byte version.
        assertEquals(0x0C, bytes[5]);
        final Point read = (Point) reader.read(bytes);
        assertEquals(0, read.getX());
        assertEquals(0, read.getY());

        final byte[] empty = writer.write(new Point(MERCATOR, new DirectPosition(Double.NaN, Double.NaN)));
        // Comparing bytes rather than coordinates shows that reading gives back an empty point,
        // which writes the same as the original.
        assertArrayEquals(empty, writer.write(reader.read(empty)));
    }
}
