/*
 * Checks GeometryOperations buffer, bufferEnvelope and clip, the contains and distance operations,
 * and PointInPolygonFactory. All geometries are built in Mercator, except one long/lat test that
 * checks buffered reach on the ground. The holed square has a 10 x 10 outer ring and a 2 x 2 hole
 * from (2, 2) to (4, 4), the same as in GeometryMeasurementTest.
 */
package com.zalberio.midev.geometry.operations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.coordsys.CoordSysConstants;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.geometry.MeasurementUtilities;
import com.zalberio.midev.geometry.PointInPolygonFactory;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.impl.DirectPositionArray;
import com.zalberio.midev.geometry.impl.LineString;
import com.zalberio.midev.geometry.impl.MultiPolygon;
import com.zalberio.midev.geometry.impl.Point;
import com.zalberio.midev.geometry.impl.Polygon;
import com.zalberio.midev.geometry.impl.Ring;
import com.zalberio.midev.geometry.operations.contains.ContainsOp;
import com.zalberio.midev.geometry.operations.distance.DistanceOp;
import com.zalberio.midev.unit.AreaUnit;
import com.zalberio.midev.unit.ComputationType;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.unit.Offset;

import java.util.Collections;

import org.junit.jupiter.api.Test;

class GeometryOperationsTest {

    static final SpatialInfo MERCATOR = new SpatialInfo(CoordSysConstants.projected3857);

    static Ring ring(double... xy) {
        DirectPositionArray dpa = new DirectPositionArray();
        for (int i = 0; i < xy.length; i += 2) {
            dpa.add(xy[i], xy[i + 1]);
        }
        return new Ring(MERCATOR, new LineString(MERCATOR, dpa));
    }

    static MultiPolygon squareWithHole() {
        return new MultiPolygon(MERCATOR, new Polygon(MERCATOR, ring(0, 0, 10, 0, 10, 10, 0, 10, 0, 0),
                Collections.singletonList(ring(2, 2, 2, 4, 4, 4, 4, 2, 2, 2))));
    }

    @Test
    void bufferOfAPointIsADiscOfTheRadiusInTheSystemUnits() {
        Point p = new Point(MERCATOR, new DirectPosition(100, 100));
        // The radius is given in kilometers and applied as 2000 system meters. The area is within
        // 1% of pi * 2000^2, and the envelope is 100 +/- 2000 on both axes.
        IFeatureGeometry disc = GeometryOperations.buffer(p, new Offset(2, LinearUnit.KILOMETER), 32);
        assertEquals(GeometryType.MULTI_POLYGON, disc.getType());
        assertEquals(Math.PI * 2000 * 2000, disc.getArea(ComputationType.CARTESIAN).getValue(AreaUnit.SQUARE_METER), 0.01 * Math.PI * 4e6);
        assertEquals(new Envelope(-1900, -1900, 2100, 2100, MERCATOR), disc.getEnvelope());
        // bufferEnvelope moves each side of the envelope outward by the offset.
        assertEquals(new Envelope(-2, -2, 12, 12, MERCATOR),
                GeometryOperations.bufferEnvelope(new Envelope(0, 0, 10, 10, MERCATOR), new Offset(2, LinearUnit.METER)));
    }

    @Test
    void longLatBufferReachesTheDistanceOnTheGroundEastAndNorth() {
        SpatialInfo longLat = new SpatialInfo(CoordSysConstants.longLatWGS84);
        DirectPosition centre = new DirectPosition(10, 60);
        Offset tenKm = new Offset(10, LinearUnit.KILOMETER);
        // Both a buffered point and a buffered degenerate envelope are checked. The east and north
        // edges each lie 10 km from the centre on the ellipsoid, within 1 m, although at latitude
        // 60 they are different numbers of degrees away.
        for (Envelope env : new Envelope[] {GeometryOperations.buffer(new Point(longLat, centre), tenKm, 32).getEnvelope(),
                GeometryOperations.bufferEnvelope(new Envelope(centre, centre, longLat), tenKm)}) {
            for (DirectPosition reach : new DirectPosition[] {new DirectPosition(env.getURX(), 60), new DirectPosition(10, env.getURY())}) {
                assertEquals(10000, MeasurementUtilities.distance(longLat.getCoordSys(), centre, reach, ComputationType.SPHERICAL), 1);
            }
        }
    }

    @Test
    void clipKeepsThePartInsideTheEnvelope() {
        IFeatureGeometry clipped = GeometryOperations.clip(squareWithHole(), new Envelope(0, 0, 5, 5, MERCATOR));
        // The clip window 0..5 has an area of 25 and holds the whole 4 square meter hole, which
        // leaves 21.
        assertEquals(21, clipped.getArea(ComputationType.CARTESIAN).getValue(AreaUnit.SQUARE_METER), 1e-9);
        MultiPolygon inside = squareWithHole();
        // A window around the whole geometry returns the same instance.
        assertTrue(GeometryOperations.clip(inside, new Envelope(-1, -1, 11, 11, MERCATOR)) == inside);
    }

    @Test
    void clipOfAPointOutsideTheEnvelopeIsEmpty() {
        Point p = new Point(MERCATOR, new DirectPosition(20, 20));
        // A point outside the window clips to an empty geometry.
        assertTrue(GeometryOperations.clip(p, new Envelope(0, 0, 5, 5, MERCATOR)).isEmpty());
    }

    @Test
    void containsLeavesOutTheHoleAndConvertsSystems() {
        MultiPolygon mp = squareWithHole();
        assertTrue(ContainsOp.contains(mp, new Point(MERCATOR, new DirectPosition(8, 8))));
        assertFalse(ContainsOp.contains(mp, new Point(MERCATOR, new DirectPosition(3, 3))));
        assertFalse(ContainsOp.contains(mp, new Point(MERCATOR, new DirectPosition(11, 3))));
        // A point given in long/lat is converted before the test, so the same spot still counts as
        // inside.
        IPoint longLat = new Point(MERCATOR, new DirectPosition(8, 8)).getCopy(CoordSysConstants.longLatWGS84);
        assertTrue(ContainsOp.contains(mp, longLat));
    }

    @Test
    void distanceToEdgeRunsToTheNearestBoundaryHolesIncluded() {
        MultiPolygon mp = squareWithHole();
        IPoint inside = new Point(MERCATOR, new DirectPosition(8, 7));
        // From (8, 7), the nearest boundary is x = 10 at distance 2. The right side of the
        // returned pair is the nearest boundary point (10, 7).
        DistanceOp.Result r = DistanceOp.distanceToEdgePointInside(inside, mp, ComputationType.CARTESIAN);
        assertEquals(2, r.getLength().getValue(LinearUnit.METER), 1e-9);
        assertEquals(new DirectPosition(10, 7), r.getPts().getRight());
        IPoint nearHole = new Point(MERCATOR, new DirectPosition(5, 3));
        // From (5, 3), the hole's edge at x = 4 is 1 away, nearer than any outer edge.
        assertEquals(1, DistanceOp.distanceToEdgeInside(nearHole, mp, ComputationType.CARTESIAN).getValue(LinearUnit.METER), 1e-9);
        IPoint outside = new Point(MERCATOR, new DirectPosition(13, 14));
        // From (13, 14), the nearest part is corner (10, 10), at sqrt(9 + 16) = 5.
        assertEquals(5, DistanceOp.distanceToEdge(outside, mp, ComputationType.CARTESIAN).getValue(LinearUnit.METER), 1e-9);
    }

    @Test
    void pointInPolygonFactoryHandsOutPointsInsideTheArea() {
        MultiPolygon mp = squareWithHole();
        PointInPolygonFactory factory = new PointInPolygonFactory(mp);
        // Each of the 50 points must lie inside the area, so none may fall in the hole or outside.
        for (int i = 0; i < 50; i++) {
            assertTrue(mp.contains(factory.next().getDirectPosition()));
        }
    }
}
