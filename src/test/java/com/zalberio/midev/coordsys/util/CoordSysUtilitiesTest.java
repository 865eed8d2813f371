/*
 * Checks the coordinate-system helpers: adding a code to a system, taking MapInfo bounds off a
 * code and putting them back on, and converting an angle while clipping it.
 */
package com.zalberio.midev.coordsys.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.CoordSysConstants;
import com.zalberio.midev.unit.AngularUnit;
import com.zalberio.midev.util.Code;

import org.junit.jupiter.api.Test;

class CoordSysUtilitiesTest {

    @Test
    void addCodeKeepsTheSystemAndItsHash() {
        CoordSys wgs84 = CoordSysConstants.longLatWGS84;
        CoordSys copy = CoordSysHashUtilities.addCode(wgs84, new Code("test", "wgs"));
        assertTrue(copy.getCodes().contains("test", "wgs") && copy.getCodes().contains("epsg", "4326"));
        assertTrue(copy.equivalent(wgs84));
        // Both hashes are equal, so the added code does not enter the hash.
        assertEquals(CoordSysHashUtilities.calcHash(wgs84), CoordSysHashUtilities.calcHash(copy));
    }

    @Test
    void boundsComeOffAndBackOnALongLatCode() {
        // In both pairs the first number drops by 2000 when the four trailing bounds are removed,
        // and addBounds puts back the full -180, -90, 180, 90 extent.
        Code withBounds = new Code("mapinfo", "coordsys 2001, 104, -180.0, -90.0, 180.0, 90.0");
        Code plain = new Code("mapinfo", "coordsys 1, 104");
        assertEquals(plain, CoordSysUtilities.removeBounds(withBounds));
        // A code without bounds, or one outside the mapinfo space, gives null rather than the code
        // itself.
        assertNull(CoordSysUtilities.removeBounds(plain));
        assertNull(CoordSysUtilities.removeBounds(new Code("epsg", "4326")));
        assertEquals(withBounds, CoordSysUtilities.addBounds(plain));
        assertEquals(new Code("mapinfo", "coordsys 3008, 104, 7, 1.0"),
            CoordSysUtilities.removeBounds(new Code("mapinfo", "coordsys 5008, 104, 7, 1.0, 0.0, 0.0, 9.0, 9.0")));
    }

    @Test
    void convertClipClipsInDegrees() {
        assertEquals(Math.PI / 2, CoordSysUtilities.convertClip(100, AngularUnit.DEGREE, AngularUnit.RADIAN, -90, 90), 1e-15);
        // -7 radians is about -401.07 degrees, so it clips to -360; above, 100 degrees clips to
        // 90, which is π/2 radians, so the limits are in degrees in both directions.
        assertEquals(-360, CoordSysUtilities.convertClip(-7, AngularUnit.RADIAN, AngularUnit.DEGREE, -360, 360), 1e-12);
    }
}
