/*
 * Tests the default CoordSysFactory: lookups by authority and code in several spellings, and
 * failures for unknown codes. It also builds systems from PRJ lines, MapBasic CoordSys clauses and
 * legacy MXJ codes. Many assertions use assertSame, so a parsed or looked-up system equal to a
 * registered one must come back as that registered instance. The last test compares ellipsoids,
 * datums and datum operations from the factory with those reached through CoordSysConstants.
 */
package com.zalberio.midev.coordsys.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.CoordSysConstants;
import com.zalberio.midev.coordsys.CoordSysType;
import com.zalberio.midev.coordsys.GeodeticDatumOperation;
import com.zalberio.midev.coordsys.GeographicCoordSys;
import com.zalberio.midev.coordsys.UnknownCodeException;
import com.zalberio.midev.coordsys.UnknownSRSNameException;
import com.zalberio.midev.coordsys.parser.LegacyMXJCoordSysParser;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.util.Code;
import com.zalberio.midev.util.DoubleRect;

import org.junit.jupiter.api.Test;

class CoordSysFactoryTest {

    private static final CoordSysFactory FACTORY = CoordSysFactory.getDefaultCoordSysFactory();

    @Test
    void looksUpByCodeInAnyCaseAndCodeForm() {
        CoordSys wgs84 = FACTORY.getCoordSys("EPSG", "4326");
        assertSame(CoordSysConstants.longLatWGS84, wgs84);
        // The authority matches regardless of case, and the colon form splits into authority and
        // code.
        assertSame(wgs84, FACTORY.getCoordSys("epsg:4326"));
        assertSame(wgs84, FACTORY.getCoordSys(new Code("mapinfo", "coordsys 1, 104")));
        assertTrue(FACTORY.getAllCodes(wgs84).contains("epsg", "4326"));
        assertTrue(FACTORY.getCoordSysSet().contains(CoordSysConstants.projected3857));
        assertEquals("4269", CoordSysConstants.longLatNAD83.getCodes().getFirstCode("epsg").getCode());
    }

    @Test
    void unknownCodesThrow() {
        // An unknown code under a known authority and an unknown authority prefix raise different
        // exception types.
        assertThrows(UnknownCodeException.class, () -> FACTORY.getCoordSys("epsg", "999999"));
        assertThrows(UnknownSRSNameException.class, () -> FACTORY.getCoordSys("nosuch:1"));
    }

    @Test
    void prjLineResolvesToTheRegisteredSystem() {
        CoordSys utm10 = FACTORY.getCoordSysFromPRJ("8, 33, 7, -123, 0, 0.9996, 500000, 0");
        // A system parsed from a PRJ line must be the registered instance, not an equal new one.
        assertSame(FACTORY.getCoordSys("epsg", "26910"), utm10);
    }

    @Test
    void userDefinedDatumMatchesTheKnownOperation() {
        // datum 999 with the NAD 27 ellipsoid and shifts is the registered NAD 27 (datum 62)
        assertSame(CoordSysConstants.longLatNAD27, FACTORY.getCoordSysFromPRJ("1, 999, 7, -8, 160, 176"));
    }

    @Test
    void mapBasicClauseWithBounds() {
        CoordSys cs = FACTORY.getCoordSysFromMapBasic(
            "CoordSys Earth Projection 8, 104, \"m\", 15, 0, 0.9996, 500000, 0 Bounds (0, 0) (1000000, 9000000)");
        // The two Bounds corners become the MBR with their values in the same order.
        assertEquals(new DoubleRect(0, 0, 1000000, 9000000), cs.getMBR());
        DirectPosition p = new DirectPosition(15, 0);
        // Transformed in place from WGS 84, the point (15, 0) must reach (500000, 0), figures that
        // also appear in the clause.
        CoordSysConstants.longLatWGS84.createCoordTransform(cs).transform(p, p);
        assertEquals(500000, p.getX(), 1e-6);
        assertEquals(0, p.getY(), 1e-6);

        CoordSys nonEarth = FACTORY.getCoordSysFromMapBasic("CoordSys NonEarth Units \"km\" Bounds (0, 0) (100, 100)");
        // A NonEarth clause yields an engineering system.
        assertEquals(CoordSysType.ENGINEERING, nonEarth.getType());
    }

    @Test
    void nad83AndEtrs89DatumsOfTabFilesAreKnown() {
        // datum 74 (NAD 83) and 115 (ETRS89), as TAB files written elsewhere name them, sit on WGS 84
        DirectPosition p = new DirectPosition(-123, 45);
        CoordSysConstants.longLatWGS84.createCoordTransform(
            FACTORY.getCoordSysFromPRJ("8, 74, 7, -123, 0, 0.9996, 500000, 0")).transform(p, p);
        assertEquals(500000, p.getX(), 1e-3);
        DirectPosition q = new DirectPosition(10, 50);
        // Going from datum 115 to WGS 84 leaves the longitude within 1e-9, so no shift is applied.
        FACTORY.getCoordSysFromPRJ("1, 115").createCoordTransform(CoordSysConstants.longLatWGS84).transform(q, q);
        assertEquals(10, q.getX(), 1e-9);
    }

    @Test
    void mxjCodeIsParsedThroughItsMapBasicClause() {
        // CoordSys12 maps to the clause text "1, 22"; the authority is given here in mixed case.
        assertEquals("1, 22", LegacyMXJCoordSysParser.getMapBasic(new Code("MapInfo", "CoordSys12")));
        CoordSys cs = FACTORY.getCoordSys("mapinfo", "coordsys1");
        // The system parsed from the clause carries the clause-form code "coordsys 1, 0".
        assertTrue(cs.getCodes().contains("mapinfo", "coordsys 1, 0"));
        assertSame(CoordSysConstants.longLatDatumless.getType(), cs.getType());
    }

    @Test
    void geodeticObjectsComeFromTheXml() {
        GeodeticDatumOperation nad27 = FACTORY.getGeodeticDatumOperation("mapinfo", "geodeticdatumoperation62");
        assertEquals(160.0, nad27.getShiftY());
        assertSame(FACTORY.getEllipsoid("mapinfo", "ellipsoid7"), nad27.getGeodeticDatum().getEllipsoid());
        // The ellipsoid set found for these two values must include EPSG 7030.
        assertTrue(FACTORY.getEllipsoidSet(6378137.0, 298.257223563).contains(FACTORY.getEllipsoid("epsg", "7030")));
        assertTrue(FACTORY.getGeodeticDatumSet(nad27.getGeodeticDatum().getEllipsoid(),
            nad27.getGeodeticDatum().getPrimeMeridian()).contains(nad27.getGeodeticDatum()));
        // The NAD 27 constant must hold the very operation object the factory returns.
        assertSame(((GeographicCoordSys) CoordSysConstants.longLatNAD27).getGeodeticDatumOperation(), nad27);
    }
}
