/*
 * Holds one immutable measure value, so DirectPosition copies can share an instance.
 */
package com.zalberio.midev.geometry;

import java.io.Serializable;

/**
 * The measure (M) value of a position.
 */
public final class MValue implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final double m_value;

    public MValue(double value)
    {
        m_value = value;
    }

    public double getDouble()
    {
        return m_value;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Double.compare makes NaN equal to NaN and tells 0.0 from -0.0, which matches hashCode
        // built on Double.hashCode of the same value.
        return obj instanceof MValue && Double.compare(((MValue) obj).m_value, m_value) == 0;
    }

    @Override
    public int hashCode()
    {
        return Double.hashCode(m_value);
    }

    @Override
    public String toString()
    {
        return Double.toString(m_value);
    }
}
