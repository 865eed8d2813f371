package com.zalberio.midev.coordsys.factory;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.CoordSysConstants;
import com.zalberio.midev.util.Code;

import java.util.Collection;

/**
 * Coordinate systems by Oracle Spatial SRID. Oracle numbers the EPSG systems by their EPSG code;
 * its legacy long/lat WGS 84 SRID 8307 is EPSG 4326.
 */
public final class CoordSysOracleFactory
{
    public static final String ORACLE_CODESPACE = "oracle";

    private static final int LEGACY_WGS84_SRID = 8307;

    private static final CoordSysOracleFactory INSTANCE = new CoordSysOracleFactory();

    private CoordSysOracleFactory()
    {
    }

    public static CoordSysOracleFactory getOracleCoordSysFactory()
    {
        return INSTANCE;
    }

    /** @return the Oracle SRID of the coordinate system (its EPSG code), or null if it has none. */
    public static Code getSRIDCode(final CoordSys coordSys)
    {
        final Collection<Code> codes = coordSys.getCodes().getCodes(CoordSysConstants.EPSG_CODESPACE);
        // With several EPSG codes, the first one the collection yields becomes the SRID.
        return codes.isEmpty() ? null : new Code(ORACLE_CODESPACE, codes.iterator().next().getCode());
    }

    /** @return the coordinate system of the SRID, or null if it is not known. */
    public CoordSys getCoordSys(final int srid)
    {
        // Only 8307 is remapped; any other SRID is looked up as the EPSG code of the same number,
        // e.g. 4326 stays 4326.
        final int epsg = srid == LEGACY_WGS84_SRID ? 4326 : srid;
        return CoordSysFactory.getDefaultCoordSysFactory().getCoordSys(CoordSysConstants.EPSG_CODESPACE, Integer.toString(epsg));
    }
}
