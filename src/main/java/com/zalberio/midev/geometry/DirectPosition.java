/*
 * Holds a mutable 2D position with an optional z and an optional measure. Presence of z is tracked
 * by m_zSet next to the NaN value, and presence of a measure by a non-null MValue. Every z change
 * goes through setZ or clearZ, which keep the two fields in step. set copies all five fields, and
 * the copy constructor and getCopy build on it.
 */
package com.zalberio.midev.geometry;

import java.io.Serializable;

/**
 * A mutable position: x and y, with an optional z and an optional measure.
 */
public class DirectPosition implements Serializable
{
    private static final long serialVersionUID = 1L;

    private double m_x;
    private double m_y;
    /**
     * NaN means no z and is paired with m_zSet false; clearZ restores exactly this pair.
     */
    private double m_z = Double.NaN;
    private boolean m_zSet;
    /**
     * Null means the position has no measure; mSet tests this.
     */
    private MValue m_m;

    public DirectPosition()
    {
    }

    /**
     * Leaves z unset and the measure null.
     */
    public DirectPosition(double x, double y)
    {
        m_x = x;
        m_y = y;
    }

    /**
     * Goes through setZ, so a NaN z here leaves z unset.
     */
    public DirectPosition(double x, double y, double z)
    {
        setXYZ(x, y, z);
    }

    public DirectPosition(DirectPosition position)
    {
        set(position);
    }

    public double getX()
    {
        return m_x;
    }

    public double getY()
    {
        return m_y;
    }

    public double getZ()
    {
        return m_z;
    }

    public MValue getM()
    {
        return m_m;
    }

    public void setX(double x)
    {
        m_x = x;
    }

    public void setY(double y)
    {
        m_y = y;
    }

    public void setXY(double x, double y)
    {
        m_x = x;
        m_y = y;
    }

    public void setZ(double z)
    {
        m_z = z;
        // NaN is the "no z" value the readers pass (see the Oracle position list), so it leaves z unset.
        m_zSet = !Double.isNaN(z);
    }

    public void setXYZ(double x, double y, double z)
    {
        setXY(x, y);
        setZ(z);
    }

    public void setM(MValue m)
    {
        m_m = m;
    }

    /**
     * Removes the z value.
     */
    public void clearZ()
    {
        m_z = Double.NaN;
        m_zSet = false;
    }

    public boolean zSet()
    {
        return m_zSet;
    }

    public boolean mSet()
    {
        return m_m != null;
    }

    /**
     * Copies every dimension of {@code position} into this one.
     */
    public void set(DirectPosition position)
    {
        m_x = position.m_x;
        m_y = position.m_y;
        m_z = position.m_z;
        m_zSet = position.m_zSet;
        // The MValue instance is shared, not copied; it cannot change because its only field is
        // final.
        m_m = position.m_m;
    }

    public DirectPosition getCopy()
    {
        return new DirectPosition(this);
    }

    public boolean equals(DirectPosition other)
    {
        // Double.compare makes NaN equal to NaN and tells 0.0 from -0.0. z counts only when both
        // have it set, so two positions without z but with different leftover z values are equal.
        return other != null && Double.compare(m_x, other.m_x) == 0 && Double.compare(m_y, other.m_y) == 0
                && m_zSet == other.m_zSet && (!m_zSet || Double.compare(m_z, other.m_z) == 0)
                && (m_m == null ? other.m_m == null : m_m.equals(other.m_m));
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof DirectPosition && equals((DirectPosition) obj);
    }

    @Override
    public int hashCode()
    {
        // The measure is left out of the hash, which keeps it consistent: equal positions already
        // share x, y, the z flag and any set z.
        int hash = Double.hashCode(m_x) * 31 + Double.hashCode(m_y);
        return m_zSet ? hash * 31 + Double.hashCode(m_z) : hash;
    }

    @Override
    public String toString()
    {
        // For x 1, y 2, z 3 and m 4 this gives "(1.0, 2.0, 3.0, m=4.0)"; an unset z or a null
        // measure is omitted.
        StringBuilder sb = new StringBuilder("(").append(m_x).append(", ").append(m_y);
        if (m_zSet)
        {
            sb.append(", ").append(m_z);
        }
        if (m_m != null)
        {
            sb.append(", m=").append(m_m);
        }
        return sb.append(')').toString();
    }
}
