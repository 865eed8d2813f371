/*
 * Checks the NADCON grid-shift factory on the synthetic grids. It is suitable for NAD27 to NAD83
 * and back, but not for one datum to itself. It shifts a point inside a grid by interpolating the
 * arc-second shifts, and undoes that shift on the way back. For a point outside the grids the grid
 * transform reports failure, yet CoordTransform, given this factory alone, still returns a result.
 */
package com.zalberio.midev.coordsys.transform.nadcon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.coordsys.CoordSysConstants;
import com.zalberio.midev.coordsys.GeodeticDatumOperation;
import com.zalberio.midev.coordsys.GeographicCoordSys;
import com.zalberio.midev.coordsys.transform.CoordTransform;
import com.zalberio.midev.geometry.DirectPosition;

import java.util.Collections;

import org.junit.jupiter.api.Test;

/**
 * Runs on the synthetic grids in the test resources data/*.los and data/*.las: 24 x 3 nodes of
 * 0.25 degrees, the conus one from 102 W, 39 N, with longitude shifts of 1 + 0.1 * column and
 * latitude shifts of 0.5 + 0.2 * row arc-seconds (column and row counted from 1).
 */
class NadconTransformFactoryTest {

    /**
     * Datum operations of the two long/lat systems; these, not the coordinate systems, are what
     * isSuitable and newInstance are given.
     */
    private static final GeodeticDatumOperation NAD27 =
        ((GeographicCoordSys) CoordSysConstants.longLatNAD27).getGeodeticDatumOperation();
    private static final GeodeticDatumOperation NAD83 =
        ((GeographicCoordSys) CoordSysConstants.longLatNAD83).getGeodeticDatumOperation();

    @Test
    void shiftsByBilinearInterpolationOnTheGrid() throws Exception {
        NadconTransformFactory factory = new NadconTransformFactory();
        assertTrue(factory.isSuitable(NAD27, NAD83) && factory.isSuitable(NAD83, NAD27));
        assertFalse(factory.isSuitable(NAD83, NAD83));

        CoordTransform transform = new CoordTransform(CoordSysConstants.longLatNAD27,
            CoordSysConstants.longLatNAD83, Collections.singletonList(factory));
        // From 102 W in 0.25 degree steps, -100.1 is 7.6 steps in (column 8.6, counting from 1)
        // and 39.3 N is 1.2 steps up (row 2.2); the shifts are linear in grid position, so
        // interpolation reproduces them exactly.
        DirectPosition p = transform.transform(new DirectPosition(-100.1, 39.3), new DirectPosition());
        // grid position 8.6, 2.2: 1.86" subtracted from the longitude, 0.94" added to the latitude
        assertEquals(-100.1 - 1.86 / 3600, p.getX(), 1e-9);
        assertEquals(39.3 + 0.94 / 3600, p.getY(), 1e-9);

        DirectPosition back = new CoordTransform(CoordSysConstants.longLatNAD83, CoordSysConstants.longLatNAD27,
            Collections.singletonList(factory)).transform(p, new DirectPosition());
        // The longitude shift at p differs from the one at the start by about 6e-8 degrees, more
        // than this tolerance, so the round trip passes only if the inverse lands on the start
        // point itself.
        assertEquals(-100.1, back.getX(), 1e-9);
        assertEquals(39.3, back.getY(), 1e-9);
    }

    @Test
    void pointOutsideEveryGridFallsBackToMolodensky() throws Exception {
        NadconTransformFactory factory = new NadconTransformFactory();
        // The rows span only 39 N to 39.5 N, so 40 N lies outside the grid and the grid transform
        // returns false instead of shifting.
        assertFalse(factory.newInstance(NAD27, NAD83).transform(new DirectPosition(-100, 40), new DirectPosition()));
        DirectPosition p = new CoordTransform(CoordSysConstants.longLatNAD27, CoordSysConstants.longLatNAD83,
            Collections.singletonList(factory)).transform(new DirectPosition(-100, 40), new DirectPosition());
        assertEquals(-100.000417609, p.getX(), 1e-9);
    }
}
