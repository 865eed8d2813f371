package com.zalberio.midev.raster.mrr;

/**
 * A position returned by the MRR library.
 */
public final class MRRPoint
{
    /**
     * Both coordinates are final and set only in the constructor, so a point never changes.
     */
    private final double m_x;
    private final double m_y;

    public MRRPoint(double x, double y)
    {
        m_x = x;
        m_y = y;
    }

    public double getX()
    {
        return m_x;
    }

    public double getY()
    {
        return m_y;
    }
}
