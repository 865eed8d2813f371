/*
 * Checks that geometries written to Oracle SDO form by OraGeometryWriter and read back by
 * OraGeometryReader keep their shape, and that the element-info arrays follow the SDO layout of
 * offset, element type and interpretation triplets. The writer and reader use the same settings:
 * SRID 3857 with XY ordinates on the writer side and the matching MERCATOR spatial info on the
 * reader side. As a result, a geometry leaves through the writer and comes back through the reader
 * in the same system. Helpers build lines and rings from flat x, y pairs. One test gives a
 * hand-built SDO collection straight to the reader to check that it is refused.
 */
package com.zalberio.midev.geometry.oraso;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.coordsys.CoordSysConstants;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.geometry.ICurve;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.IMultiPolygon;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.geometry.IPolygon;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.UnsupportedGeometryOperationException;
import com.zalberio.midev.geometry.impl.Curve;
import com.zalberio.midev.geometry.impl.DirectPositionArray;
import com.zalberio.midev.geometry.impl.LineString;
import com.zalberio.midev.geometry.impl.MultiCurve;
import com.zalberio.midev.geometry.impl.MultiPolygon;
import com.zalberio.midev.geometry.impl.Point;
import com.zalberio.midev.geometry.impl.Polygon;
import com.zalberio.midev.geometry.impl.Ring;
import com.zalberio.midev.unit.AreaUnit;
import com.zalberio.midev.unit.ComputationType;
import com.zalberio.midev.unit.LinearUnit;

import java.util.Arrays;
import java.util.Collections;

import oracle.spatial.geometry.JGeometry;

import org.junit.jupiter.api.Test;

class OraGeometryRoundTripTest {

    /**
     * Spatial info for every geometry the helpers build; its projection matches the SRID 3857
     * given to the writer, so round trips compare like with like.
     */
    static final SpatialInfo MERCATOR = new SpatialInfo(CoordSysConstants.projected3857);

    final OraGeometryWriter m_writer = new OraGeometryWriter(3857, OraOrdinateInfo.XY, Double.NaN, Double.NaN, Double.NaN);
    final OraGeometryReader m_reader = new OraGeometryReader(MERCATOR, OraOrdinateInfo.XY, Double.NaN, Double.NaN, Double.NaN);

    /**
     * Wraps a single line string as a ring; the tests close each ring themselves by repeating its
     * first vertex at the end.
     */
    static Ring ring(double... xy) {
        return new Ring(MERCATOR, line(xy));
    }

    /**
     * Reads the varargs as consecutive x, y pairs, so the array must have an even length; an odd
     * length makes the last xy[i + 1] run past the end.
     */
    static LineString line(double... xy) {
        DirectPositionArray dpa = new DirectPositionArray();
        for (int i = 0; i < xy.length; i += 2) {
            dpa.add(xy[i], xy[i + 1]);
        }
        return new LineString(MERCATOR, dpa);
    }

    @Test
    void polygonWithHoleGoesToSdoAndBackWithOracleRingOrientation() {
        // exterior written clockwise and hole counter-clockwise: the writer turns both round
        MultiPolygon mp = new MultiPolygon(MERCATOR, new Polygon(MERCATOR, ring(0, 0, 0, 10, 10, 10, 10, 0, 0, 0),
                Collections.singletonList(ring(2, 2, 4, 2, 4, 4, 2, 4, 2, 2))));
        JGeometry jg = m_writer.getJGeometry(mp);
        // One polygon inside a multipolygon is written as a plain 2D polygon, gtype 2003, not as a
        // multipolygon.
        assertEquals(2003, m_writer.calculateGType(jg.getType()));
        // Triplets (offset, etype, interpretation): the exterior (1003) starts at ordinate 1; its
        // 5 closed vertices take 10 ordinates, so the hole (2003) starts at ordinate 11.
        assertArrayEquals(new int[] {1, 1003, 1, 11, 2003, 1}, jg.getElemInfo());
        // The exterior was given as 0,0 → 0,10 → 10,10 (clockwise) and comes out as 0,0 → 10,0 →
        // 10,10, counter-clockwise.
        assertArrayEquals(new double[] {0, 0, 10, 0, 10, 10, 0, 10, 0, 0}, java.util.Arrays.copyOf(jg.getOrdinatesArray(), 10));

        IFeatureGeometry back = m_reader.getFeatureGeometry(jg);
        assertEquals(GeometryType.MULTI_POLYGON, back.getType());
        IPolygon p = ((IMultiPolygon) back).iterator().next();
        assertEquals(1, p.getInteriorRingCount());
        // 10 × 10 exterior minus the 2 × 2 hole: 100 − 4 = 96.
        assertEquals(96, back.getArea(ComputationType.CARTESIAN).getValue(AreaUnit.SQUARE_METER), 1e-9);
        // (3, 3) lies inside the hole, so the read-back polygon must not contain it; this shows
        // the hole survived as a hole.
        assertFalse(back.contains(new DirectPosition(3, 3)));
    }

    @Test
    void pointAndLineGoToSdoAndBack() {
        IFeatureGeometry point = m_reader.getFeatureGeometry(m_writer.getJGeometry(new Point(MERCATOR, new DirectPosition(5, 6))));
        assertEquals(new DirectPosition(5, 6), ((IPoint) point).getDirectPosition());
        // The writer and reader use XY ordinates only, so the point comes back without a z value.
        assertFalse(point.zSet());

        DirectPositionArray dpa = new DirectPositionArray();
        dpa.add(0, 0);
        dpa.add(3, 4);
        IFeatureGeometry line = m_reader.getFeatureGeometry(m_writer.getJGeometry(new MultiCurve(MERCATOR, new LineString(MERCATOR, dpa))));
        assertEquals(GeometryType.MULTI_CURVE, line.getType());
        // Segment (0,0)–(3,4): sqrt(9 + 16) = 5.
        assertEquals(5, ((MultiCurve) line).getLength(ComputationType.CARTESIAN).getValue(LinearUnit.METER), 1e-9);
        // (1.5, 2) is the midpoint of that segment.
        assertTrue(line.contains(new DirectPosition(1.5, 2)));
    }

    /** Oracle starts each later sub-element of a compound line at the vertex it shares with the one before. */
    @Test
    void compoundCurveSegmentsMeetAtTheirSharedVertex() {
        MultiCurve mc = new MultiCurve(MERCATOR, new Curve(MERCATOR, Arrays.asList(line(0, 0, 1, 0), line(1, 0, 1, 1))));
        JGeometry jg = m_writer.getJGeometry(mc);
        // Header 1,4,2 is a compound line of 2 sub-elements; the second starts at ordinate 3, the
        // shared vertex (1, 0), not at 5, so the three vertices are stored once each.
        assertArrayEquals(new int[] {1, 4, 2, 1, 2, 1, 3, 2, 1}, jg.getElemInfo());

        ICurve back = ((MultiCurve) m_reader.getFeatureGeometry(jg)).iterator().next();
        // The first segment keeps exactly its own two vertices after reading.
        assertEquals(2, back.getCurveSegment(0).getControlPointCount());
        // The second segment is rebuilt starting from the shared vertex (1, 0).
        assertEquals(new DirectPosition(1, 0), back.getCurveSegment(1).getControlPoint(0, new DirectPosition()));
    }

    @Test
    void compoundRingSegmentsMeetAtTheirSharedVertex() {
        Ring twoSegments = new Ring(MERCATOR, Arrays.asList(line(0, 0, 10, 0, 10, 10), line(10, 10, 0, 10, 0, 0)));
        JGeometry jg = m_writer.getJGeometry(new MultiPolygon(MERCATOR, new Polygon(MERCATOR, twoSegments, Collections.emptyList())));
        // Compound ring, etype 1005 with 2 parts; the second part starts at ordinate 5, the vertex
        // (10, 10) that both lines share.
        assertArrayEquals(new int[] {1, 1005, 2, 1, 2, 1, 5, 2, 1}, jg.getElemInfo());
    }

    /** A polygon stored as an optimized rectangle (interpretation 3) inside a collection is refused, as outside one. */
    @Test
    void collectionWithAnOptimizedRectangleIsRefused() {
        // gtype 2004 collection: a point at ordinate 1, (5, 5), then a 1003 element with
        // interpretation 3 at ordinate 3, giving corners (0, 0) and (2, 2).
        JGeometry collection = new JGeometry(2004, 3857, new int[] {1, 1, 1, 3, 1003, 3}, new double[] {5, 5, 0, 0, 2, 2});
        assertThrows(UnsupportedGeometryOperationException.class, () -> m_reader.getFeatureGeometry(collection));
    }
}
