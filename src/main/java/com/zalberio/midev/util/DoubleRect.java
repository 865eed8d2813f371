package com.zalberio.midev.util;

import java.io.Serializable;

import com.zalberio.midev.geometry.AffineTransform;
import com.zalberio.midev.geometry.DirectPosition;

/**
 * A rectangle of doubles, given by its minimum and maximum corners. After {@link #initBounds()} it
 * is empty (minimum above maximum) until a point is merged into it.
 */
public class DoubleRect implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * The bounds are never checked: setBounds and the setters accept a minimum above the maximum,
     * and isEmpty then reports the rectangle as empty.
     */
    private double m_minX;
    private double m_minY;
    private double m_maxX;
    private double m_maxY;

    /**
     * An empty rectangle, ready to merge points into.
     */
    public DoubleRect()
    {
        initBounds();
    }

    public DoubleRect(double minX, double minY, double maxX, double maxY)
    {
        setBounds(minX, minY, maxX, maxY);
    }

    public DoubleRect(DirectPosition corner1, DirectPosition corner2)
    {
        setBounds(Math.min(corner1.getX(), corner2.getX()), Math.min(corner1.getY(), corner2.getY()),
                Math.max(corner1.getX(), corner2.getX()), Math.max(corner1.getY(), corner2.getY()));
    }

    public DoubleRect(DoubleRect other)
    {
        setBounds(other.m_minX, other.m_minY, other.m_maxX, other.m_maxY);
    }

    /**
     * Makes this rectangle empty: its minimum is +infinity and its maximum -infinity.
     */
    public void initBounds()
    {
        // The infinities make the first merge set both corners to the point, since min(+inf, x) =
        // x and max(-inf, x) = x.
        setBounds(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
    }

    public void setBounds(double minX, double minY, double maxX, double maxY)
    {
        m_minX = minX;
        m_minY = minY;
        m_maxX = maxX;
        m_maxY = maxY;
    }

    public double getMinX()
    {
        return m_minX;
    }

    public double getMinY()
    {
        return m_minY;
    }

    public double getMaxX()
    {
        return m_maxX;
    }

    public double getMaxY()
    {
        return m_maxY;
    }

    public void setMinX(double minX)
    {
        m_minX = minX;
    }

    public void setMinY(double minY)
    {
        m_minY = minY;
    }

    public void setMaxX(double maxX)
    {
        m_maxX = maxX;
    }

    public void setMaxY(double maxY)
    {
        m_maxY = maxY;
    }

    /**
     * Negative on an empty rectangle; after initBounds it is -infinity minus +infinity, which is
     * -infinity.
     */
    public double width()
    {
        return m_maxX - m_minX;
    }

    public double height()
    {
        return m_maxY - m_minY;
    }

    /**
     * After initBounds this is NaN, because +infinity plus -infinity is NaN.
     */
    public double getCenterX()
    {
        return (m_minX + m_maxX) / 2.0;
    }

    public double getCenterY()
    {
        return (m_minY + m_maxY) / 2.0;
    }

    public DirectPosition center()
    {
        return new DirectPosition(getCenterX(), getCenterY());
    }

    /**
     * Makes this the rectangle of the given width and height centred on the point.
     */
    public void set(DirectPosition center, double width, double height)
    {
        setBounds(center.getX() - width / 2.0, center.getY() - height / 2.0,
                  center.getX() + width / 2.0, center.getY() + height / 2.0);
    }

    /**
     * True when the rectangle holds no point.
     */
    public boolean isEmpty()
    {
        // The test is a negated <= so that a NaN bound also counts as empty; comparing min > max
        // would miss it.
        return !(m_minX <= m_maxX && m_minY <= m_maxY);
    }

    /**
     * Grows the rectangle to hold the point.
     */
    public void merge(double x, double y)
    {
        // Merging one point into an empty rectangle gives width and height 0, which is not empty.
        m_minX = Math.min(m_minX, x);
        m_minY = Math.min(m_minY, y);
        m_maxX = Math.max(m_maxX, x);
        m_maxY = Math.max(m_maxY, y);
    }

    public void merge(DirectPosition position)
    {
        merge(position.getX(), position.getY());
    }

    /**
     * Grows the rectangle to hold {@code other}; an empty {@code other} changes nothing.
     */
    public void merge(DoubleRect other)
    {
        if (!other.isEmpty())
        {
            // The two corners are enough, because min and max are taken per axis.
            merge(other.m_minX, other.m_minY);
            merge(other.m_maxX, other.m_maxY);
        }
    }

    /**
     * Grows the rectangle by {@code dx} on each side in x and {@code dy} in y.
     */
    public void expand(double dx, double dy)
    {
        // Negative dx or dy shrinks the rectangle. Shrinking by more than half the width or height
        // leaves it empty.
        setBounds(m_minX - dx, m_minY - dy, m_maxX + dx, m_maxY + dy);
    }

    /**
     * True when the point lies inside or on the edge.
     */
    public boolean contains(double x, double y)
    {
        return contains(x, y, true);
    }

    /**
     * True when the point lies inside; a point on the edge counts only when {@code includeEdge}.
     */
    public boolean contains(double x, double y, boolean includeEdge)
    {
        if (includeEdge)
        {
            return x >= m_minX && x <= m_maxX && y >= m_minY && y <= m_maxY;
        }
        return x > m_minX && x < m_maxX && y > m_minY && y < m_maxY;
    }

    public boolean contains(DoubleRect other)
    {
        return contains(other, true);
    }

    /**
     * True when the other rectangle lies inside; touching the edge counts only when {@code includeEdge}.
     */
    public boolean contains(DoubleRect other, boolean includeEdge)
    {
        // An empty other is never contained.
        return !other.isEmpty() && contains(other.m_minX, other.m_minY, includeEdge)
                && contains(other.m_maxX, other.m_maxY, includeEdge);
    }

    public boolean intersects(DoubleRect other)
    {
        // Touching edges count as intersecting, so intersection can return a rectangle of zero
        // width or height.
        return !isEmpty() && !other.isEmpty() && m_minX <= other.m_maxX && other.m_minX <= m_maxX
                && m_minY <= other.m_maxY && other.m_minY <= m_maxY;
    }

    /**
     * Returns the common part of the two rectangles, empty when they don't meet.
     */
    public DoubleRect intersection(DoubleRect other)
    {
        if (!intersects(other))
        {
            return new DoubleRect();
        }
        return new DoubleRect(Math.max(m_minX, other.m_minX), Math.max(m_minY, other.m_minY),
                Math.min(m_maxX, other.m_maxX), Math.min(m_maxY, other.m_maxY));
    }

    /**
     * Returns the smallest rectangle that holds both.
     */
    public DoubleRect union(DoubleRect other)
    {
        // Merging into a copy leaves this rectangle unchanged, because merge grows in place.
        DoubleRect result = new DoubleRect(this);
        result.merge(other);
        return result;
    }

    /**
     * Returns the bounding rectangle of this one after the transform.
     */
    public DoubleRect getCopy(AffineTransform transform)
    {
        DoubleRect result = new DoubleRect();
        // An empty rectangle returns a fresh empty one instead of transforming infinite corners.
        if (isEmpty())
        {
            return result;
        }
        DirectPosition p = new DirectPosition();
        // All four corners are needed, since a rotation or shear can take any of them to an
        // extreme. Rotating the unit square by 45° about the origin spans x from -0.707 to 0.707.
        double[][] corners = {{m_minX, m_minY}, {m_minX, m_maxY}, {m_maxX, m_minY}, {m_maxX, m_maxY}};
        for (double[] corner : corners)
        {
            // p serves as both source and destination; merge reads its coordinates before the next
            // corner overwrites them.
            p.setXY(corner[0], corner[1]);
            result.merge(transform.transform(p, p));
        }
        return result;
    }

    public DoubleRect getCopy()
    {
        return new DoubleRect(this);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof DoubleRect))
        {
            return false;
        }
        DoubleRect o = (DoubleRect) obj;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0. That agrees
        // with Arrays.hashCode on doubles, so equal rectangles hash alike.
        return Double.compare(m_minX, o.m_minX) == 0 && Double.compare(m_minY, o.m_minY) == 0
                && Double.compare(m_maxX, o.m_maxX) == 0 && Double.compare(m_maxY, o.m_maxY) == 0;
    }

    @Override
    public int hashCode()
    {
        return java.util.Arrays.hashCode(new double[] {m_minX, m_minY, m_maxX, m_maxY});
    }

    @Override
    public String toString()
    {
        return "DoubleRect[" + m_minX + ", " + m_minY + ", " + m_maxX + ", " + m_maxY + "]";
    }
}
