package com.zalberio.midev.dp.jdbc.oracle;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.util.Code;

import java.sql.Connection;

/**
 * This class validates the srid and the coordinatesystem passed.
 *
 */
final class OracleSRIDValidator {
    /**
     * Shared by all callers, so its SRID cache lives for the lifetime of the class.
     */
    private static final ISRIDProvider m_sridProvider = new OracleSRIDProvider();
    
    /**
     * This method validates the srid and coordinatesystem passed.
     * It throws exception in case of invalid data.
     * @param srid - Current srid specified.
     * @param coordSys - Coordinate system to validate against.
     */
    static void validate(int srid, Connection connection, CoordSys coordSys) {
        boolean isValidSrid = false;
        // Only the first EPSG code of the coordinate system is consulted.
        Code code = coordSys.getCodes().getFirstCode("epsg");
        if (null != code) {
            try
            {
                int epsgCode = Integer.parseInt(code.getCode());
                int oracleSrid = m_sridProvider.getSRID(connection, epsgCode);
                // With a known Oracle mapping, the given srid must match it, unless the mapped
                // SRID itself resolves to a coordinate system.
                if (oracleSrid > 0) {
                    isValidSrid = srid == oracleSrid || isSRSSupported(oracleSrid);
                } else {
                     // Without a mapping, srid 0 is accepted as unset, otherwise it must resolve
                     // to a known coordinate system.
                     isValidSrid = srid == 0 || isSRSSupported(srid);
                }
            } catch(Exception e) {
                //Check if srid is supported by Oracle
                isValidSrid = isSRSSupported(srid);
            }
        } else {
            isValidSrid = srid == 0 || isSRSSupported(srid);
        }  
        
        // Any rejected combination fails with an unchecked exception naming the coordinate system.
        if (!isValidSrid) {
            throw new RuntimeException("SRS not supported " + coordSys.getDisplayName(null));
        }
    }
    
    /**
     * This method checks if the passed srs is supported by Oracle or not.
     */
    private static boolean isSRSSupported(int srid)  {
        boolean isValidSrs = false;
        CoordSys coordSys = OracleUtilities.findCoordSys(srid);
        if (null != coordSys) {
            isValidSrs = true;
        }
        return isValidSrs;
    }
}
