/*
 * Immutable holder for a UNIT element's name, conversion factor and authority code. The geographic
 * system uses it for angles and the projected system for lengths.
 */
package com.zalberio.midev.coordsys.wkt.parser;

import com.zalberio.midev.util.Code;

/**
 * <p>
 * <code>
 * UNIT[<br> 
 * &nbsp;&nbsp;&nbsp;&nbsp;&lt;Unit name&gt;,<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&lt;Unit conversion factor&gt;, 
 * &lt;Authority&gt;<br>
 * ]
 * </code>
 * </p>
 * 
 */
public final class WKTUnit {

    private final String m_name;
    /**
     * In the document's examples, the factor is 0.017453292519943295 for Degree and 1 for Meter.
     */
    private final double m_conversionFactor;
    private final Code m_authority;
    
    public WKTUnit(String name, double conversionFactor, Code authority) {
        m_name = name;
        m_conversionFactor = conversionFactor;
        m_authority = authority;
    }
    public String getName() {
        return m_name;
    }
    public double getConversionFactor() {
        return m_conversionFactor;
    }
    public Code getAuthority() {
        return m_authority;
    }
}
