/*
 * Immutable pair of two WKTAxis values, stored as the optional axis setting of the geographic and
 * projected coordinate systems.
 */
package com.zalberio.midev.coordsys.wkt.parser;

/**
 * Models the <code>AXIS</code> keyword used as two.
 * 
 */
final class WKTTwinAxis {

    private final WKTAxis m_axis1;
    private final WKTAxis m_axis2;
    
    public WKTTwinAxis(WKTAxis axis1, WKTAxis axis2) {
        m_axis1 = axis1;
        m_axis2 = axis2;
    }
    public WKTAxis getAxis1() {
        return m_axis1;
    }
    public WKTAxis getAxis2() {
        return m_axis2;
    }
}
