/*
 * Turns a CoordSys into an srsName of the form "space:code", using its first EPSG code or else its
 * first "mapinfo" code. Parsing passes the whole string unchanged to the default CoordSysFactory.
 */
package com.zalberio.midev.persistence.gml;

import com.zalberio.midev.coordsys.CodeSet;
import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.factory.CoordSysFactory;
import com.zalberio.midev.util.Code;

/**
 * The attempt to format any CoordSys
 */
public class DefaultCoordSysFormat implements ICoordSysFormat
{
    @Override
    public String format(final CoordSys coordSys)
    {
        final CodeSet codeSet = coordSys.getCodes();
        final StringBuilder srsName = new StringBuilder();
        Code code;
        // An EPSG code of "0" (in any case) counts as absent and falls through to the mapinfo
        // branch. For example, EPSG code 4326 yields "EPSG:4326".
        if ((code = codeSet.getFirstCode(GmlAttributes.EPSG)) != null && !"0".equalsIgnoreCase(code.getCode()))
        {
            srsName.append(GmlAttributes.EPSG);
            srsName.append(':');
            srsName.append(code.getCode());
        }
        else if ((code = codeSet.getFirstCode("mapinfo")) != null)
        {
            srsName.append("mapinfo");
            srsName.append(':');
            srsName.append(code.getCode());
        }
        else
        {
            // A CoordSys with neither usable code fails here rather than producing an empty
            // srsName.
            throw new IllegalArgumentException("Unsupported coordinate system " + coordSys);
        }

        return srsName.toString();
    }

    @Override
    public CoordSys parse(final String srsName)
    {
        return CoordSysFactory.getDefaultCoordSysFactory().getCoordSys(srsName);
    }
}
