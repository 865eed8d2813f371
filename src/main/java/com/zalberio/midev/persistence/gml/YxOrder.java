package com.zalberio.midev.persistence.gml;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.util.EpsgAxisOrderFileReader;
import com.zalberio.midev.geometry.IGeometry;
import com.zalberio.midev.util.Code;

import java.util.HashSet;
import java.util.Set;

/**
 * Utility class to provide an implementation of the algorithm found in the
 * OGC GML schema declaration rule, "How to apply srsName". In particular
 * this file implements the rule,
 * 
 * "If non-zero components are numbered 1 and 2, and those components are not
 *  altered from the component numbering and order of the geometric compound 
 *  coordinate system or of the geometric complex coordinate system, then the
 *  axis order is "<em>y</em><em>x</em>".
 */
public class YxOrder
{
    /**
     * Loaded once when the class is first used; codes are matched as strings.
     */
    private static final Set<String> EPSG_CODES_WITH_Y_X_AXIS_ORDER =
        new HashSet<String>(EpsgAxisOrderFileReader.getEpsgCodesWithLatLongAxisOrder());
 
    /**
     * Returns {@code true} if the specified feature geometry is stored in
     * the YX axis order.
     * <p>
     * Currently the implementation is such that geometry is stored in YX axis
     * order only if the coordinate system is geographic (lat/long) and has
     * structural origin EPSG.
     * 
     * @param geometry not {@code null}
     * 
     * @return {@code true} if the specified geometry is stored in a
     * YX axis order; otherwise {@code false}
     */
    public static boolean isYxOrder(IGeometry geometry)
    {
        return isYxOrder(geometry.getCoordSys());
    }
    
    /**
     * Returns {@code true} if the specified coordinate system is expressed
     * with a YX axis order.
     * <p>
     * Currently the implementation is such that the coordinate system is stored
     * in YX axis order only if it is geographic (lat/long) and has structural 
     * origin EPSG.
     * 
     * @param srcCoordSys not {@code null}
     * 
     * @return {@code true} if the specified coordinate system should be stored
     * in a YX axis order; otherwise {@code false}
     */
    public static boolean isYxOrder(CoordSys srcCoordSys)
    {
        // Only the first EPSG code is consulted; a coordinate system with no EPSG code is treated
        // as XY.
        Code code = srcCoordSys.getCodes().getFirstCode("epsg");
        if (code == null)
        {
            return false;
        }
        
        return EPSG_CODES_WITH_Y_X_AXIS_ORDER.contains(code.getCode());
    }
}
