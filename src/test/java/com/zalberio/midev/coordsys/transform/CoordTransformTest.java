/*
 * Checks CoordTransform against known coordinates: WGS 84 to Web Mercator and back, NAD 27 to NAD
 * 83, UTM zone 33, and metres to kilometres between engineering systems. Further tests cover
 * rectangle transforms that must include the pole, and a user-defined rotated sphere that must not
 * be taken for WGS 84. The last two cover Molodensky near the pole and the fallback when a
 * geographic transform factory fails.
 */
package com.zalberio.midev.coordsys.transform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.CoordSysConstants;
import com.zalberio.midev.coordsys.GeodeticDatumOperation;
import com.zalberio.midev.coordsys.factory.CoordSysFactory;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.util.DoubleRect;

import java.util.Collections;

import org.junit.jupiter.api.Test;

class CoordTransformTest {

    private static final CoordSysFactory FACTORY = CoordSysFactory.getDefaultCoordSysFactory();

    @Test
    void wgs84ToWebMercatorAndBack() {
        CoordTransform toMercator = new CoordTransform(CoordSysConstants.longLatWGS84, CoordSysConstants.projected3857);
        // Web Mercator is not affine in degrees, and the transform must report that.
        assertFalse(toMercator.isAffine());
        DirectPosition p = toMercator.transform(new DirectPosition(10, 50), new DirectPosition());
        assertEquals(1113194.908, p.getX(), 1e-3);
        assertEquals(6446275.841, p.getY(), 1e-3);
        // The inverse is created from the target system and applied in place, returning to 10, 50
        // within 1e-9 degrees.
        CoordSysConstants.projected3857.createCoordTransform(CoordSysConstants.longLatWGS84).transform(p, p);
        assertEquals(10, p.getX(), 1e-9);
        assertEquals(50, p.getY(), 1e-9);
    }

    @Test
    void nad27ToNad83ByMolodensky() {
        DirectPosition p = new DirectPosition(-100, 40);
        CoordSysConstants.longLatNAD27.createCoordTransform(CoordSysConstants.longLatNAD83).transform(p, p);
        // standard Molodensky, NAD 27 (Clarke 1866, -8 160 176 m) to GRS 80
        assertEquals(-100.000417609, p.getX(), 1e-9);
        assertEquals(40.000009469, p.getY(), 1e-9);
    }

    @Test
    void utmRoundTrip() {
        CoordSys utm33 = FACTORY.getCoordSys("epsg", "32633");
        DirectPosition p = new DirectPosition(15, 0);
        CoordSysConstants.longLatWGS84.createCoordTransform(utm33).transform(p, p);
        assertEquals(500000, p.getX(), 1e-6);
        assertEquals(0, p.getY(), 1e-6);
        // In the reverse direction this UTM point must come back to longitude 14, latitude 52
        // within 1e-8 degrees.
        p.setXY(431350.295, 5761510.317);
        utm33.createCoordTransform(CoordSysConstants.longLatWGS84).transform(p, p);
        assertEquals(14, p.getX(), 1e-8);
        assertEquals(52, p.getY(), 1e-8);
    }

    @Test
    void affineBetweenEngineeringSystems() {
        CoordSys metres = FACTORY.getCoordSysFromMapBasic("CoordSys NonEarth Units \"m\"");
        CoordSys km = FACTORY.getCoordSysFromMapBasic("CoordSys NonEarth Units \"km\"");
        CoordTransform t = metres.createCoordTransform(km);
        // Only a scale separates the two unit systems, so the transform is affine and linear but
        // not the identity: 1500 m becomes 1.5 km.
        assertTrue(t.isAffine() && t.isLinear() && !t.isIdentity());
        DirectPosition p = t.transform(new DirectPosition(1500, 250), new DirectPosition());
        assertEquals(1.5, p.getX(), 1e-12);
        assertEquals(0.25, p.getY(), 1e-12);
    }

    @Test
    void poleIsAddedOnlyWhenInTheSourceRectangle() {
        // polar stereographic with no false origin: the north pole maps to (0, 0)
        CoordSys polar = FACTORY.getCoordSysFromPRJ("20, 104, 7, 0, 90, 0.994, 0, 0");
        CoordTransform t = CoordSysConstants.longLatWGS84.createCoordTransform(polar);
        // A rectangle around 0, 0 stays far from the pole, so its whole image lies below -8e6 and
        // excludes the pole's image at the origin.
        assertTrue(t.transform(new DoubleRect(-10, -10, 10, 10)).getMaxY() < -8.0e6);
        // The cap from 80 to 90 degrees holds the pole, so the result must also contain the pole's
        // image 0, 0.
        DoubleRect cap = t.transform(new DoubleRect(-180, 80, 180, 90));
        assertTrue(cap.contains(0, 0));
    }

    @Test
    void sphereWithRotationIsNotTakenForWgs84() {
        // WGS 84 sphere (ellipsoid 54), no shift but a 10" rotation about Z
        CoordSys rotated = FACTORY.getCoordSysFromPRJ("1, 9999, 54, 0, 0, 0, 0, 0, 10, 0, 0");
        DirectPosition p = new DirectPosition(10, 45);
        CoordSysConstants.longLatWGS84.createCoordTransform(rotated).transform(p, p);
        // 10 arc-seconds is about 0.0028 degrees, so a longitude change above 0.002 shows the
        // rotation was applied.
        assertTrue(Math.abs(p.getX() - 10) > 0.002);
    }

    @Test
    void molodenskyKeepsALatitudeCloseToThePole() {
        // Starts 0.05 degrees below the pole; the 0.01-degree tolerance still allows the expected
        // shift of about 150 m, roughly 0.0014 degrees of latitude.
        DirectPosition p = new DirectPosition(-100, 89.95);
        CoordSysConstants.longLatNAD27.createCoordTransform(CoordSysConstants.longLatNAD83).transform(p, p);
        // the shift moves it about 150 m, far less than the 0.05 degrees to 89.9
        assertEquals(89.95, p.getY(), 0.01);
    }

    @Test
    void failoverFromTheSphereShiftsLikeTheDefaultTransform() {
        CoordSys sphere = FACTORY.getCoordSysFromPRJ("1, 9999, 54, 0, 0, 0, 0, 0, 0, 0, 0");
        // A factory that reports itself suitable for every datum pair, but whose transforms always
        // return false.
        IGeographicTransformFactory failing = new IGeographicTransformFactory() {
            public IGeographicTransform newInstance(GeodeticDatumOperation source, GeodeticDatumOperation destination) {
                return new IGeographicTransform() {
                    public GeodeticDatumOperation getSource() { return source; }
                    public GeodeticDatumOperation getDestination() { return destination; }
                    public boolean transform(DirectPosition from, DirectPosition to) { return false; }
                };
            }
            public boolean isSuitable(GeodeticDatumOperation source, GeodeticDatumOperation destination) { return true; }
            public void dispose() { }
        };
        // With the failing factory in the list, the result must equal that of a transform built
        // with no factories, so a false return falls back to the default path.
        DirectPosition p = new CoordTransform(sphere, CoordSysConstants.longLatNAD27, Collections.singletonList(failing))
            .transform(new DirectPosition(-100, 40), new DirectPosition());
        DirectPosition expected = new CoordTransform(sphere, CoordSysConstants.longLatNAD27, Collections.emptyList())
            .transform(new DirectPosition(-100, 40), new DirectPosition());
        assertEquals(expected.getX(), p.getX(), 1e-12);
        assertEquals(expected.getY(), p.getY(), 1e-12);
    }
}
