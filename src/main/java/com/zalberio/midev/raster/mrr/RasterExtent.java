/*
 * Holds an MRR raster's map bounds as two corners and derives its width and height from them.
 */
package com.zalberio.midev.raster.mrr;

/**
 * The map extent of an MRR raster.
 */
final class RasterExtent
{
    private final double m_minX;
    private final double m_minY;
    private final double m_maxX;
    private final double m_maxY;

    RasterExtent(double minX, double minY, double maxX, double maxY)
    {
        m_minX = minX;
        m_minY = minY;
        m_maxX = maxX;
        m_maxY = maxY;
    }

    double getMinX()
    {
        return m_minX;
    }

    double getMinY()
    {
        return m_minY;
    }

    double getWidth()
    {
        // No check orders the corners, so minX 10 and maxX 4 give a width of -6.
        return m_maxX - m_minX;
    }

    double getHeight()
    {
        return m_maxY - m_minY;
    }
}
