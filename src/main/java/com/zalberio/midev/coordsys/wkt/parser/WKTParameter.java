/*
 * Holds the name and value of one PARAMETER clause as read by the parser; neither changes after
 * construction.
 */
package com.zalberio.midev.coordsys.wkt.parser;

/**
 * A PARAMETER["name", value] of a projected coordinate system.
 */
public final class WKTParameter {
    private final String m_name;
    private final double m_value;

    public WKTParameter(String name, double value) {
        m_name = name;
        m_value = value;
    }
    public String getName() {
        return m_name;
    }
    public double getValue() {
        return m_value;
    }
}
