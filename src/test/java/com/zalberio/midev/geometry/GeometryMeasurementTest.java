/*
 * Measures geometries in a Mercator and a WGS 84 long/lat system. It covers area, perimeter,
 * centroid, containment and ring orientation of a square with a hole, spherical length and area on
 * the ellipsoid, distances along a curve, the representative points of multi-points, copying
 * between coordinate systems, envelope arithmetic, and the geometry factory. The helpers build
 * positions, rings and the holed square in whichever system is passed in.
 */
package com.zalberio.midev.geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.coordsys.CoordSysConstants;
import com.zalberio.midev.geometry.impl.Curve;
import com.zalberio.midev.geometry.impl.DirectPositionArray;
import com.zalberio.midev.geometry.impl.LineString;
import com.zalberio.midev.geometry.impl.MultiCurve;
import com.zalberio.midev.geometry.impl.MultiPoint;
import com.zalberio.midev.geometry.impl.MultiPolygon;
import com.zalberio.midev.geometry.impl.Point;
import com.zalberio.midev.geometry.impl.Polygon;
import com.zalberio.midev.geometry.impl.Ring;
import com.zalberio.midev.unit.AreaUnit;
import com.zalberio.midev.unit.ComputationType;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class GeometryMeasurementTest {

    static final SpatialInfo MERCATOR = new SpatialInfo(CoordSysConstants.projected3857);
    static final SpatialInfo LONG_LAT = new SpatialInfo(CoordSysConstants.longLatWGS84);

    /**
     * Coordinates come as x, y pairs, so an odd count reads past the end of the array.
     */
    static DirectPositionArray positions(double... xy) {
        DirectPositionArray dpa = new DirectPositionArray();
        for (int i = 0; i < xy.length; i += 2) {
            dpa.add(xy[i], xy[i + 1]);
        }
        return dpa;
    }

    /**
     * The first position must be repeated at the end to close the ring.
     */
    static Ring ring(SpatialInfo si, double... xy) {
        return new Ring(si, new LineString(si, positions(xy)));
    }

    /** A 10 x 10 square (counter-clockwise) with a 2 x 2 hole (clockwise) in its lower-left part. */
    static MultiPolygon squareWithHole(SpatialInfo si) {
        Ring outer = ring(si, 0, 0, 10, 0, 10, 10, 0, 10, 0, 0);
        Ring hole = ring(si, 2, 2, 2, 4, 4, 4, 4, 2, 2, 2);
        return new MultiPolygon(si, new Polygon(si, outer, Collections.singletonList(hole)));
    }

    @Test
    void polygonWithHoleMeasuresCentroidContainsAndOrientation() {
        MultiPolygon mp = squareWithHole(MERCATOR);
        // The area is 100 minus the hole's 4, which is 96. The perimeter is 40 for the outer
        // square plus 8 around the hole, which is 48.
        assertEquals(96, mp.getArea(ComputationType.CARTESIAN).getValue(AreaUnit.SQUARE_METER), 1e-9);
        assertEquals(48, mp.getPerimeter(ComputationType.CARTESIAN).getValue(LinearUnit.METER), 1e-9);
        // the hole pulls the centroid away from (5, 5): (500 - 4*3) / 96
        DirectPosition c = CentroidUtilities.calculateCentroid(mp);
        // The hole is centered at (3, 3) with area 4. That gives (100 * 5 - 4 * 3) / 96 = 488 /
        // 96, about 5.083, on both axes.
        assertEquals(488.0 / 96, c.getX(), 1e-9);
        assertEquals(488.0 / 96, c.getY(), 1e-9);
        assertTrue(mp.contains(new DirectPosition(8, 8)));
        assertFalse(mp.contains(new DirectPosition(3, 3)), "a point in the hole is outside");
        assertTrue(mp.contains(new DirectPosition(10, 5)), "a point on the boundary is in");
        // The representative point always lies inside. Setting one in the hole is refused, while
        // an empty multipolygon has none and contains nothing.
        assertTrue(mp.contains(mp.getRepresentativePoint()));
        IPolygon p = mp.iterator().next();
        assertEquals(GeometryUtilities.Orientation.COUNTER_CLOCKWISE, GeometryUtilities.orientation(p.getExteriorRing()));
        IRing hole = p.getInteriorRingIterator().next();
        assertEquals(GeometryUtilities.Orientation.CLOCKWISE, GeometryUtilities.orientation(hole));
        // Reversing the clockwise hole turns it counter-clockwise.
        assertEquals(GeometryUtilities.Orientation.COUNTER_CLOCKWISE, GeometryUtilities.orientation(hole.reverse()));
        assertThrows(InvalidGeometryOperationException.class, () -> mp.setRepresentativePoint(new DirectPosition(3, 3)));
        MultiPolygon empty = new MultiPolygon(MERCATOR);
        assertThrows(InvalidGeometryException.class, empty::getRepresentativePoint);
        assertFalse(empty.contains(new DirectPosition(0, 0)));
    }

    @Test
    void sphericalMeasuresUseTheEllipsoid() {
        // one degree of the WGS 84 equator and a one-degree cell north of it (exact zone area)
        DirectPositionArray dpa = new DirectPositionArray();
        dpa.add(0, 0);
        dpa.add(1, 0);
        LineString equator = new LineString(LONG_LAT, dpa);
        // 2 * pi * 6378137 / 360 is about 111319.49 m along the WGS 84 equator.
        assertEquals(111319.49, equator.getLength(ComputationType.SPHERICAL).getValue(LinearUnit.METER), 0.01);
        MultiPolygon cell = new MultiPolygon(LONG_LAT, ring(LONG_LAT, 0, 0, 1, 0, 1, 1, 0, 1, 0, 0));
        assertEquals(12308463893.98, cell.getArea(ComputationType.SPHERICAL).getValue(AreaUnit.SQUARE_METER), 1e3);
        // the same cell measured in the Mercator plane is larger
        MultiPolygon projected = (MultiPolygon) GeometryUtilities.convertIfNecessary(cell, CoordSysConstants.projected3857);
        // Mercator stretches northward, so the projected cell is larger than the ellipsoid area of
        // about 1.2308e10 square meters.
        assertTrue(projected.getArea(ComputationType.CARTESIAN).getValue(AreaUnit.SQUARE_METER) > 1.23e10);
        // EPSG:3857 lies on the sphere of radius 6378137, so its spherical measure is that sphere's
        double sphere = 6378137.0 * 6378137.0 * Math.toRadians(1) * Math.sin(Math.toRadians(1));
        assertEquals(sphere, projected.getArea(ComputationType.SPHERICAL).getValue(AreaUnit.SQUARE_METER), 1e5);
    }

    @Test
    void lengthsChainAlongTheSegmentsOfACurve() {
        DirectPositionArray dpa = new DirectPositionArray();
        dpa.add(0, 0);
        dpa.add(3, 4);
        dpa.add(3, 10);
        LineString ls = new LineString(MERCATOR, dpa);
        MultiCurve mc = new MultiCurve(MERCATOR, ls);
        // The segments are 5 (a 3-4-5 triangle) and 6, which add up to 11.
        assertEquals(11, mc.getLength(ComputationType.CARTESIAN).getValue(LinearUnit.METER), 1e-9);
        assertEquals(11, ls.getEndDistance(ComputationType.CARTESIAN).getValue(LinearUnit.METER), 1e-9);
        // Going 8 m along the line uses up the first 5 m to reach (3, 4), then goes 3 m up to (3,
        // 7).
        DirectPosition at = ls.getPointForDistance(new Length(8, LinearUnit.METER, ComputationType.CARTESIAN));
        assertEquals(3, at.getX(), 1e-9);
        assertEquals(7, at.getY(), 1e-9);
        // (1.5, 2) lies on y = 4/3 x, the first segment. 0.1 m above it is outside.
        assertTrue(ls.contains(new DirectPosition(1.5, 2)));
        assertFalse(ls.contains(new DirectPosition(1.5, 2.1)));
        DirectPositionArray shortOne = new DirectPositionArray();
        shortOne.add(0, 0);
        shortOne.add(1, 0);
        Curve longCurve = new Curve(MERCATOR, ls);
        MultiCurve two = new MultiCurve(MERCATOR, Arrays.asList(new Curve(MERCATOR, new LineString(MERCATOR, shortOne)), longCurve));
        // The 11 m curve is longer than the 1 m one and is returned as the same instance.
        assertSame(longCurve, CentroidUtilities.getLongestCurve(two));
    }

    @Test
    void multiPointStandsForItsCentroidUntilOneOfItsPointsIsChosen() {
        MultiPoint mp = new MultiPoint(LONG_LAT, positions(0, 0, 10, 0, 2, 6));
        // The centroid of the three points is ((0 + 10 + 2) / 3, (0 + 0 + 6) / 3) = (4, 2). It is
        // not one of the points, so choosing it is refused, while (10, 0) is accepted.
        assertEquals(new DirectPosition(4, 2), mp.getRepresentativePoint());
        assertEquals(new Envelope(0, 0, 10, 6, LONG_LAT), mp.getEnvelope());
        assertThrows(InvalidGeometryOperationException.class, () -> mp.setRepresentativePoint(new DirectPosition(4, 2)));
        mp.setRepresentativePoint(new DirectPosition(10, 0));
        // The chosen point is kept in the Mercator copy, where 10 degrees of longitude is 10 *
        // 111319.49 m.
        assertEquals(1113194.9079, mp.getCopy(CoordSysConstants.projected3857).getRepresentativePoint().getX(), 1e-3);
    }

    @Test
    void convertIfNecessaryCopiesIntoAnotherSystemOnlyWhenItDiffers() {
        Point p = new Point(LONG_LAT, new DirectPosition(10, 0));
        // The same system gives back the same instance. Another system gives a converted copy in
        // that system.
        assertSame(p, GeometryUtilities.convertIfNecessary(p, CoordSysConstants.longLatWGS84));
        IPoint q = (IPoint) GeometryUtilities.convertIfNecessary(p, CoordSysConstants.projected3857);
        assertEquals(1113194.9079, q.getX(), 1e-3);
        assertEquals(0, q.getY(), 1e-6);
        assertSame(CoordSysConstants.projected3857, q.getCoordSys());
    }

    @Test
    void envelopeArithmetic() {
        Envelope a = new Envelope(0, 0, 10, 10, MERCATOR);
        Envelope b = new Envelope(5, 5, 20, 20, MERCATOR);
        assertTrue(a.intersects(b));
        Envelope i = a.getIntersection(b);
        assertEquals(new Envelope(5, 5, 10, 10, MERCATOR), i);
        assertTrue(a.contains(i));
        assertFalse(a.contains(b));
        // An envelope with no corners starts out empty, and each extend grows it to cover the
        // added envelope.
        Envelope e = new Envelope(MERCATOR);
        assertTrue(e.isEmpty());
        e.extend(a);
        e.extend(b);
        assertEquals(new Envelope(0, 0, 20, 20, MERCATOR), e);
        assertFalse(a.intersects(new Envelope(11, 11, 12, 12, MERCATOR)));
    }

    @Test
    void factoriesBuildInTheirSpatialInfo() {
        GeometryFactory f = GeometryFactory.forSpatialInfo(MERCATOR);
        IPoint p = f.newPoint(new DirectPosition(1, 2));
        assertEquals(GeometryType.POINT, p.getType());
        IRectangle r = f.newRectangle(new Envelope(0, 0, 4, 2, MERCATOR));
        // The 4 x 2 rectangle has an area of 8, and its representative point is its center (2, 1).
        assertEquals(8, r.getArea(ComputationType.CARTESIAN).getValue(AreaUnit.SQUARE_METER), 1e-9);
        assertEquals(new DirectPosition(2, 1), r.getRepresentativePoint());
        // A geometry from another system is converted into the factory's Mercator system. One
        // already in it is returned unchanged.
        IFeatureGeometry converted = f.newFeatureGeometry(new Point(LONG_LAT, new DirectPosition(10, 0)));
        assertSame(CoordSysConstants.projected3857, converted.getCoordSys());
        assertSame(p, f.newFeatureGeometry(p));
    }
}
