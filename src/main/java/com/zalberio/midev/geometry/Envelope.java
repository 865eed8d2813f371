/*
 * Wraps a DoubleRect together with a SpatialInfo and answers bounds, size, center and overlap
 * queries from the rectangle alone. The spatial info is fixed, but extend grows the rectangle in
 * place, so an Envelope shared between callers changes for all of them. getCopy(SpatialInfo) is
 * the only place that transforms coordinates; every other method treats both envelopes as being in
 * one system.
 */
package com.zalberio.midev.geometry;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.util.DoubleRect;

import java.io.Serializable;

/**
 * An axis-aligned bounding rectangle in the coordinate system of its spatial info; it may be empty.
 */
public final class Envelope implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Not handed out as it stands: the constructors and asDoubleRect each wrap it in a new
     * DoubleRect.
     */
    private final DoubleRect m_rect;

    private final SpatialInfo m_spatialInfo;

    /**
     * An empty envelope.
     */
    public Envelope(SpatialInfo spatialInfo)
    {
        this(new DoubleRect(), spatialInfo);
    }

    public Envelope(double llx, double lly, double urx, double ury, SpatialInfo spatialInfo)
    {
        this(new DoubleRect(llx, lly, urx, ury), spatialInfo);
    }

    public Envelope(DirectPosition lowerLeft, DirectPosition upperRight, SpatialInfo spatialInfo)
    {
        // Only x and y of the corners are used; any z and measures are dropped.
        this(lowerLeft.getX(), lowerLeft.getY(), upperRight.getX(), upperRight.getY(), spatialInfo);
    }

    public Envelope(DoubleRect rect, SpatialInfo spatialInfo)
    {
        m_rect = new DoubleRect(rect);
        m_spatialInfo = spatialInfo;
    }

    public SpatialInfo getSpatialInfo()
    {
        return m_spatialInfo;
    }

    public CoordSys getCoordSys()
    {
        // Null when there is no spatial info, which getCopy(SpatialInfo) treats as nothing to
        // transform.
        return m_spatialInfo == null ? null : m_spatialInfo.getCoordSys();
    }

    public boolean isEmpty()
    {
        return m_rect.isEmpty();
    }

    public double getLLX()
    {
        return m_rect.getMinX();
    }

    public double getLLY()
    {
        return m_rect.getMinY();
    }

    public double getURX()
    {
        return m_rect.getMaxX();
    }

    public double getURY()
    {
        return m_rect.getMaxY();
    }

    public DirectPosition getLowerLeft()
    {
        return new DirectPosition(getLLX(), getLLY());
    }

    public DirectPosition getUpperRight()
    {
        return new DirectPosition(getURX(), getURY());
    }

    public DirectPosition getCenter()
    {
        return m_rect.center();
    }

    public double getWidth()
    {
        return m_rect.width();
    }

    public double getHeight()
    {
        return m_rect.height();
    }

    public DoubleRect asDoubleRect()
    {
        return new DoubleRect(m_rect);
    }

    /**
     * Grows this envelope to hold {@code other}, which must be in the same coordinate system.
     */
    public void extend(Envelope other)
    {
        m_rect.merge(other.m_rect);
    }

    /**
     * Grows this envelope to hold every position of the list.
     */
    public void extend(IDirectPositionList positions)
    {
        // One scratch position serves every pass; the iterator overwrites it, so merge has to use
        // it before the next call.
        DirectPosition dp = new DirectPosition();
        for (IDirectPositionIterator it = positions.getDirectPositionIterator(); it.hasNext();)
        {
            m_rect.merge(it.nextDirectPosition(dp));
        }
    }

    public boolean intersects(Envelope other)
    {
        return m_rect.intersects(other.m_rect);
    }

    public boolean contains(Envelope other)
    {
        // An empty other is never contained, whatever this rectangle is.
        return !other.isEmpty() && m_rect.contains(other.m_rect);
    }

    public boolean contains(DirectPosition dp)
    {
        return m_rect.contains(dp.getX(), dp.getY());
    }

    /**
     * Returns the common part of the two envelopes, empty when they don't meet.
     */
    public Envelope getIntersection(Envelope other)
    {
        // The result keeps this envelope's spatial info, not that of other.
        return new Envelope(m_rect.intersection(other.m_rect), m_spatialInfo);
    }

    public Envelope getCopy()
    {
        return new Envelope(m_rect, m_spatialInfo);
    }

    /**
     * Returns this envelope expressed in {@code spatialInfo}: the bounds of the transformed rectangle when the
     * coordinate systems differ.
     */
    public Envelope getCopy(SpatialInfo spatialInfo)
    {
        CoordSys dest = spatialInfo.getCoordSys();
        CoordSys src = getCoordSys();
        // Empty envelopes, unknown systems and equal systems keep the numbers unchanged and only
        // take the new spatial info, so an unknown source is relabelled rather than converted.
        if (isEmpty() || src == null || dest == null || src.equals(dest))
        {
            return new Envelope(m_rect, spatialInfo);
        }
        return new Envelope(src.createCoordTransform(dest).transform(m_rect), spatialInfo);
    }

    public boolean equals(Envelope other)
    {
        return other != null && m_rect.equals(other.m_rect)
                && (m_spatialInfo == null ? other.m_spatialInfo == null : m_spatialInfo.equals(other.m_spatialInfo));
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof Envelope && equals((Envelope) obj);
    }

    @Override
    public int hashCode()
    {
        // Spatial info is left out; envelopes that are equal share a rectangle, so they still hash
        // alike.
        return m_rect.hashCode();
    }

    @Override
    public String toString()
    {
        return m_rect.toString();
    }
}
