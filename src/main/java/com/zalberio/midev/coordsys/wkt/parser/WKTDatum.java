package com.zalberio.midev.coordsys.wkt.parser;

import com.zalberio.midev.util.Code;

/**
 * Immutable holder for a parsed DATUM clause; the optional parts are null when the WKT omits them.
 */
public final class WKTDatum {
    private final String m_name;
    private final WKTSpheroid m_spheroid;
    private final WKTToWGS84 m_toWGS84;
    private final Code m_authority;
    
    /**
     * <p><code>
     * DATUM[<br>
     * &nbsp;&nbsp;&nbsp;&nbsp;"Datum Name"<br> 
     * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;SPHEROID["Ellipsoid Name"]<br>
     * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;TOWGS84[Dx, Dy, Dz, Rx, Ry, Rz, Scale]<br>
     * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;AUTHORITY["User defined", "684"]<br> 
     * ]
     * </code>
     * <p>
     * @param name		Datum name.
     * @param spheroid Optional. Associated Spheroid.
     * @param toWGS84 Optional. parameters for using an inverse Bursa-Wolf transformation.
     * @param authority Optional. Authority code.
     * 
     */
    public WKTDatum(String name, WKTSpheroid spheroid, WKTToWGS84 toWGS84, Code authority) {
        m_name = name;
        m_spheroid = spheroid;
        m_toWGS84 = toWGS84;
        m_authority = authority;
    }
    public String getName() {
        return m_name;
    }
    public WKTSpheroid getSpheroid() {
        return m_spheroid;
    }
    /**
     * Null when the DATUM has no TOWGS84 clause.
     */
    public WKTToWGS84 getToWGS84() {
        return m_toWGS84;
    }
    public Code getAuthority() {
        return m_authority;
    }    
}
