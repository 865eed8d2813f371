package com.zalberio.midev.coordsys.util;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.CoordSysConstants;
import com.zalberio.midev.util.Code;

import java.util.Collection;
import java.util.Locale;

/**
 * MapBasic CoordSys clauses of coordinate systems.
 */
public final class MapBasicUtilities
{
    private static final String CODE_PREFIX = "coordsys ";

    private MapBasicUtilities()
    {
    }

    /**
     * @return the clause ("CoordSys Earth Projection 1, 104") made from the coordinate system's
     * MapInfo code ("coordsys 1, 104")
     * @throws IllegalArgumentException when the coordinate system has no such code
     */
    public static String toMapBasic(final CoordSys coordSys)
    {
        final Collection<Code> codes = coordSys.getCodes().getCodes(CoordSysConstants.MAPINFO_CODESPACE);
        // The first MapInfo code that starts with "coordsys " in any case wins. Other codes in
        // that codespace are passed over.
        for (Code code : codes)
        {
            if (code.getCode().toLowerCase(Locale.ROOT).startsWith(CODE_PREFIX))
            {
                // Only the prefix is cut and the rest trimmed, so "CoordSys  1, 104" gives
                // "CoordSys Earth Projection 1, 104".
                return "CoordSys Earth Projection " + code.getCode().substring(CODE_PREFIX.length()).trim();
            }
        }
        throw new IllegalArgumentException("No MapBasic clause for " + coordSys);
    }
}
