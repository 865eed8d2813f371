/*
 * Holds the seven TOWGS84 values in clause order: three shifts, three rotations and a scale in
 * ppm. When the clause gave only the three shifts, the last four getters return zero.
 */
package com.zalberio.midev.coordsys.wkt.parser;

/**
 * The seven Bursa-Wolf values of a TOWGS84[dx, dy, dz, ex, ey, ez, ppm] clause.
 */
public final class WKTToWGS84 {
    private final double m_dx;
    private final double m_dy;
    private final double m_dz;
    private final double m_ex;
    private final double m_ey;
    private final double m_ez;
    private final double m_ppm;

    /**
     * The arguments follow clause order and are stored as given, without any check.
     */
    public WKTToWGS84(double dx, double dy, double dz, double ex, double ey, double ez, double ppm) {
        m_dx = dx;
        m_dy = dy;
        m_dz = dz;
        m_ex = ex;
        m_ey = ey;
        m_ez = ez;
        m_ppm = ppm;
    }
    public double getDx() {
        return m_dx;
    }
    public double getDy() {
        return m_dy;
    }
    public double getDz() {
        return m_dz;
    }
    public double getEx() {
        return m_ex;
    }
    public double getEy() {
        return m_ey;
    }
    public double getEz() {
        return m_ez;
    }
    public double getPpm() {
        return m_ppm;
    }
}
