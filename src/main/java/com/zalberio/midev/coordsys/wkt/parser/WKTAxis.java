/*
 * Immutable pair of an axis name and its WKTAxisType direction, as written in one AXIS element.
 */
package com.zalberio.midev.coordsys.wkt.parser;

/**
 * Models the <code>AXIS[...]</code> portion of the WKT.
 * 
 */
final class WKTAxis {
    private final String m_name;
    private final WKTAxisType m_type;
    
    public WKTAxis(String name, WKTAxisType type) {
        m_name = name;
        m_type = type;
    }
    public String getName() {
        return m_name;
    }
    public WKTAxisType getType() {
        return m_type;
    }
}
