package com.zalberio.midev.coordsys.parser;

import com.zalberio.midev.coordsys.Ellipsoid;
import com.zalberio.midev.coordsys.factory.CoordSysFactory;

/**
 * Converts legacy MapInfo ellipsoid indexes to Ellipsoid objects.
 *
 */
public final class LegacyEllipsoidParser {


    private LegacyEllipsoidParser(){
    }



    /**
     * Converts the ellipsoid index used in PRJ or COORDSYS statement to an Ellipsoid object.
     *
     * @param ellipsoidIndex the ellipsoid index
     *
     * @return The Ellipsoid converted from the index
     *
     * @throws UnknownEllipsoidIndexException thrown if the ellipsoid index does not represent a known ellipsoid
     */
    public static Ellipsoid parse(int ellipsoidIndex){
        // Looks up "ellipsoid" plus the index in the "mapinfo" code space. For example, index 28
        // looks up "ellipsoid28".
        Ellipsoid ellipsoid = CoordSysFactory.getDefaultCoordSysFactory().getEllipsoid(MAPINFO, ELLIPSOID + ellipsoidIndex);
        if(ellipsoid == null)
            throw new UnknownEllipsoidIndexException(ellipsoidIndex);

        return ellipsoid;
    }


    private static final String ELLIPSOID = "ellipsoid";
    private static final String MAPINFO = "mapinfo";
}
