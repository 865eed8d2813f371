/*
 * Immutable holder for a PROJECTION element's method name and its authority code.
 * WKTProjectedCoordSys keeps one of these next to its projection parameters.
 */
package com.zalberio.midev.coordsys.wkt.parser;

import com.zalberio.midev.util.Code;

/**
 * Projection method.
 * <p>
 * <code>
 * PROJECTION["&lt;Projection method&gt;", &lt;Authority&gt;]
 * </code>
 * </p>
 * 
 */
public final class WKTProjection {
    private final String m_name;
    private final Code m_authority;
    public WKTProjection(String name, Code authority) {
        m_name = name;
        m_authority = authority;
    }
    public String getName() {
        return m_name;
    }
    public Code getAuthority() {
        return m_authority;
    }
}
