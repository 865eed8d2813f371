package com.zalberio.midev.dp.shape.shp;

import com.zalberio.midev.util.DoubleRect;

/**
 * Keeps the records whose bounding box intersects a rectangle; tested on the record's stored box
 * before the record is decoded.
 */
public final class ShapeEnvelopeIntersectsFilter
{
    private final DoubleRect m_rect;

    public ShapeEnvelopeIntersectsFilter(DoubleRect rect)
    {
        m_rect = rect;
    }

    public boolean test(double minX, double minY, double maxX, double maxY)
    {
        // Boxes that only touch count as intersecting: a record with maxX 5 passes a rectangle
        // with minX 5.
        return minX <= m_rect.getMaxX() && maxX >= m_rect.getMinX()
                && minY <= m_rect.getMaxY() && maxY >= m_rect.getMinY();
    }
}
