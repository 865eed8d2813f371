package com.zalberio.midev.coordsys.parser;

import com.zalberio.midev.coordsys.GeodeticDatumOperation;
import com.zalberio.midev.coordsys.factory.CoordSysFactory;

/**
 * Converts legacy MapInfo geodetic datum indexes to geodetic datum operations.
 *
 */
public final class LegacyGeodeticDatumParser {


    private LegacyGeodeticDatumParser(){
    }



    /**
     * Returns the geodetic datum associated with the given integer index.
     *
     * @param geoDatumIndex the integer index
     *
     * @return the geodetic datum associated with the index
     *
     * @throws UnknownGeodeticDatumIndexException thrown if the geodetic datum cannot be identified by the integer index
     */
    public static GeodeticDatumOperation parse(int geoDatumIndex){
        // The key is "geodeticdatumoperation" plus the index, such as "geodeticdatumoperation104",
        // in the "mapinfo" code space. This prefix must stay in step with the one stripped in
        // LegacyCoordSysParser.
        GeodeticDatumOperation geodeticDatumOperation = CoordSysFactory.getDefaultCoordSysFactory().getGeodeticDatumOperation(MAPINFO, GEODETIC_DATUM + geoDatumIndex);
        if(geodeticDatumOperation == null)
            throw new UnknownGeodeticDatumIndexException(geoDatumIndex);

        return geodeticDatumOperation;
    }


    private static final String GEODETIC_DATUM = "geodeticdatumoperation";
    private static final String MAPINFO = "mapinfo";
}
