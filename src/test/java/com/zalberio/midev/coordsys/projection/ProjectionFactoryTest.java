/*
 * Checks the projection factories of the default CoordSysFactory, reached through MapInfo
 * projection codes. Parameters are built by LegacyProjectionParser in metres on Greenwich. One
 * test round-trips a point through every registered factory. The others compare single projections
 * with published or derived coordinates, check a Swiss oblique projection against a Hotine one,
 * and check that parameters on different prime meridians are not equivalent.
 */
package com.zalberio.midev.coordsys.projection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.coordsys.Ellipsoid;
import com.zalberio.midev.coordsys.PrimeMeridian;
import com.zalberio.midev.coordsys.factory.CoordSysFactory;
import com.zalberio.midev.coordsys.parser.LegacyProjectionParser;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.unit.AngularUnit;
import com.zalberio.midev.unit.LinearUnit;

import org.junit.jupiter.api.Test;

class ProjectionFactoryTest {

    private static final CoordSysFactory FACTORY = CoordSysFactory.getDefaultCoordSysFactory();
    private static final Ellipsoid WGS84 = FACTORY.getEllipsoid("mapinfo", "ellipsoid28");

    /**
     * Values are matched by position to the factory's parameter info, so each params array must
     * follow that factory's order.
     */
    private static Projection create(int index, double... params) {
        IProjectionFactory factory = FACTORY.getProjectionFactory("mapinfo", "projection" + index);
        return factory.createProjection(LegacyProjectionParser.createParams(
            LinearUnit.METER, WGS84, PrimeMeridian.GREENWICH, params, factory.getParamInfo()));
    }

    /**
     * Parameters by kind for a general check; the Danish variants work on UTM zone 32 and 33
     * coordinates, so they get those parameters and a point inside their area.
     */
    private static double value(ProjectionParamType type) {
        // Values are picked by parameter kind so that one scheme fits every factory; any kind not
        // listed gets 90.
        switch (type) {
            case ORIGIN_LONGITUDE: return 10;
            case ORIGIN_LATITUDE: return 45;
            case STANDARD_PARALLEL_1: return 40;
            case STANDARD_PARALLEL_2: return 50;
            case AZIMUTH: case BEARING: return 30;
            case SCALE_FACTOR: return 0.9996;
            case FALSE_EASTING: return 500000;
            case FALSE_NORTHING: return 100000;
            default: return 90;
        }
    }

    @Test
    void everyRegisteredFactoryRoundTripsAPoint() {
        int count = 0;
        // Indexes 0 to 39 are probed, and those with no registered factory are skipped.
        for (int n = 0; n < 40; n++) {
            IProjectionFactory factory = FACTORY.getProjectionFactory("mapinfo", "projection" + n);
            if (factory == null) {
                continue;
            }
            count++;
            ProjectionParamType[] info = factory.getParamInfo();
            double[] params = new double[info.length];
            for (int i = 0; i < info.length; i++) {
                params[i] = value(info[i]);
            }
            DirectPosition p = new DirectPosition(12, 47);
            // Indexes 21 to 23 replace the generic values with five fixed ones, first value 9 for
            // 21 and 22 and 15 for 23, and move the point inside their area.
            if (n == 21 || n == 22) {
                params = new double[] {9, 0, 0.9996, 500000, 0};
                p.setXY(n == 21 ? 9.5 : 11.8, n == 21 ? 56 : 55.5);
            } else if (n == 23) {
                params = new double[] {15, 0, 0.9996, 500000, 0};
                p.setXY(14.9, 55.1);
            }
            double x = p.getX();
            double y = p.getY();
            Projection projection = create(n, params);
            // Source and target are the same object, so every projection must convert in place;
            // the assertion message names the failing factory class.
            projection.fromLongLat(p, p);
            projection.toLongLat(p, p);
            assertEquals(x, p.getX(), 1e-7, factory.getClass().getSimpleName());
            assertEquals(y, p.getY(), 1e-7, factory.getClass().getSimpleName());
        }
        // 34 of the 40 indexes are registered, so adding or removing a factory changes this count.
        assertEquals(34, count);
    }

    @Test
    void polarStereographicMatchesPublishedExample() {
        // Universal Polar Stereographic North, WGS 84: 73 N 44 E
        Projection ups = create(20, 0, 90, 0.994, 2000000, 2000000);
        DirectPosition p = ups.fromLongLat(new DirectPosition(44, 73), new DirectPosition());
        assertEquals(3320416.75, p.getX(), 0.01);
        assertEquals(632668.43, p.getY(), 0.01);
        Projection upsSouth = create(20, 0, -90, 0.994, 2000000, 2000000);
        // For the south only a round trip is checked, and p is the target of both calls.
        upsSouth.toLongLat(upsSouth.fromLongLat(new DirectPosition(-60, -75), p), p);
        assertEquals(-60, p.getX(), 1e-9);
        assertEquals(-75, p.getY(), 1e-9);
    }

    @Test
    void swissObliqueMercatorIsTheHotineCylinderThroughBern() {
        double lon0 = 7.43958333333333;
        double lat0 = 46.9524055555556;
        // The Swiss projection takes four values and Hotine 7 takes six, here with 90 and 1 added;
        // both share the origin and the false origin.
        Projection swiss = create(25, lon0, lat0, 600000, 200000);
        Projection hotine = create(7, lon0, lat0, 90, 1, 600000, 200000);
        DirectPosition origin = swiss.fromLongLat(new DirectPosition(lon0, lat0), new DirectPosition());
        // The origin projects exactly onto 600000, 200000, the last two values passed.
        assertEquals(600000, origin.getX(), 1e-6);
        assertEquals(200000, origin.getY(), 1e-6);
        // the same cylinder: equal northings, and eastings that differ by one constant
        DirectPosition a = swiss.fromLongLat(new DirectPosition(8.73, 46.04), new DirectPosition());
        DirectPosition b = hotine.fromLongLat(new DirectPosition(8.73, 46.04), new DirectPosition());
        DirectPosition hotineOrigin = hotine.fromLongLat(new DirectPosition(lon0, lat0), new DirectPosition());
        assertEquals(b.getY(), a.getY(), 1e-6);
        assertEquals(b.getX() - hotineOrigin.getX(), a.getX() - origin.getX(), 1e-6);
        // The test point lands more than 90000 m east and more than 90000 m south of the origin's
        // 600000, 200000.
        assertTrue(a.getX() > 690000 && a.getY() < 110000);
    }

    @Test
    void equidistantCylindricalMeasuresEastingsFromTheOriginLongitude() {
        // 2 degrees east of the origin on the WGS 84 major axis, times cos of the 45 degree
        // standard parallel: 157429.53 m, plus the false easting; northings from the equator
        Projection eqc = create(33, 10, 45, 500000, 100000);
        DirectPosition p = eqc.fromLongLat(new DirectPosition(12, 47), new DirectPosition());
        assertEquals(657429.53, p.getX(), 0.01);
        // The northing is 47 degrees of arc on the 6378137 m axis, 5232016.07 m, plus the 100000
        // false northing.
        assertEquals(5332016.07, p.getY(), 0.01);
    }

    @Test
    void obliqueAzimuthalEquidistantProjectsItsCentreToTheOrigin() {
        Projection aeqd = create(28, 10, 30, 90);
        DirectPosition p = aeqd.fromLongLat(new DirectPosition(10, 30), new DirectPosition());
        // The centre, given as the first two values, maps to the origin, so no false origin is
        // added.
        assertEquals(0, p.getX(), 1e-9);
        assertEquals(0, p.getY(), 1e-9);
    }

    @Test
    void parametersOnAnotherPrimeMeridianAreNotEquivalent() {
        double[] params = {10, 45, 0.9996, 500000, 0};
        ProjectionParamType[] info = FACTORY.getProjectionFactory("mapinfo", "projection8").getParamInfo();
        ProjectionParams greenwich = LegacyProjectionParser.createParams(LinearUnit.METER, WGS84, PrimeMeridian.GREENWICH, params, info);
        ProjectionParams paris = LegacyProjectionParser.createParams(LinearUnit.METER, WGS84, PrimeMeridian.PARIS, params, info);
        // A separately built Paris meridian with the same longitude is equivalent, so meridians
        // compare by value, not by instance.
        ProjectionParams parisAgain = LegacyProjectionParser.createParams(LinearUnit.METER, WGS84,
            new PrimeMeridian("Paris", PrimeMeridian.PARIS.getLongitude(), AngularUnit.DEGREE), params, info);
        assertFalse(greenwich.equivalent(paris));
        assertTrue(paris.equivalent(parisAgain));
    }
}
