/*
 * Checks that NTV2Configuration keeps only grids found on the classpath and finds a stored
 * conversion whichever datum order it is asked for.
 */
package com.zalberio.midev.coordsys.transform.ntv2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.zalberio.midev.coordsys.CoordSysConstants;
import com.zalberio.midev.coordsys.GeodeticDatumOperation;
import com.zalberio.midev.coordsys.GeographicCoordSys;

import org.junit.jupiter.api.Test;

class NTV2ConfigurationTest {

    private static GeodeticDatumOperation datum(Object coordSys) {
        return ((GeographicCoordSys) coordSys).getGeodeticDatumOperation();
    }

    @Test
    void keepsOnlyGridsOnTheClasspathAndMatchesEitherDirection() {
        NTV2Configuration config = new NTV2Configuration();
        GeodeticDatumOperation nad27 = datum(CoordSysConstants.longLatNAD27);
        GeodeticDatumOperation nad83 = datum(CoordSysConstants.longLatNAD83);
        // Only the first resource exists, so the second entry is dropped and the size stays 1.
        config.add(nad27, nad83, "data/conus.los");
        config.add(nad83, nad27, "data/missing.gsb");
        assertEquals(1, config.size());
        // Asked in the reverse order, the lookup returns the stored NAD27-to-NAD83 entry, with
        // NAD27 still its source.
        assertSame(nad27, config.getDatumConversion(nad83, nad27).getSource());
        // A datum pair with no grid at all gives null.
        assertNull(config.getDatumConversion(nad27, datum(CoordSysConstants.longLatWGS84)));
    }
}
