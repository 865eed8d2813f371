package com.zalberio.midev.coordsys;

import com.zalberio.midev.coordsys.factory.CoordSysFactory;
import com.zalberio.midev.util.PrivateAPI;
import com.zalberio.midev.util.PublicAPI;

/**
 * Holder of common coordinate systems which can be referenced statically.
 */
@PublicAPI
public class CoordSysConstants
{

    private CoordSysConstants()
    {
    }

    /**
     * Orthographic coordinate system, but still geographic with datum-less projection.
     */
    @PrivateAPI
    public static final CoordSys longLatDatumless =
            CoordSysFactory.getDefaultCoordSysFactory().getCoordSys("mapinfo", "coordsys 1, 0");

    /**
     * Geographic coordinate system using coordinates longitude, latitude in degrees and the
     * NAD 27 datum.
     */
    public static final CoordSys longLatNAD27 = CoordSysFactory.getDefaultCoordSysFactory().getCoordSys("epsg", "4267");

    /**
     * Geographic coordinate system using coordinates longitude, latitude in degrees and the
     * NAD 83 datum.
     */
    public static final CoordSys longLatNAD83 = CoordSysFactory.getDefaultCoordSysFactory().getCoordSys("epsg", "4269");

    /**
     * Geographic coordinate system using coordinates longitude, latitude in degrees and the
     * WGS 84 datum.
     */
    public static final CoordSys longLatWGS84 = CoordSysFactory.getDefaultCoordSysFactory().getCoordSys("epsg", "4326");

    /**
     * Google and most major mapping sites use this projection where the earth is projected on a sphere
     * rather than the traditional ellipsoid model.
     */
    public static final CoordSys projected3857 = CoordSysFactory.getDefaultCoordSysFactory().getCoordSys("epsg", "3857");

    /**
     * Codespace for MapInfo coordinate-system codes.
     */
    @PrivateAPI
    public static final String MAPINFO_CODESPACE = "mapinfo";

    /**
     * Codespace for EPSG coordinate-system codes.
     */
    @PrivateAPI
    public static final String EPSG_CODESPACE = "epsg";

}
