/*
 * Wraps one int as a primary key built through valueOf; equals and hashCode use only that int, so
 * valueOf(5) and valueOf(5) are equal.
 */
package com.zalberio.midev.feature;

import java.io.Serializable;

/**
 * A primary key of one integer value.
 */
public final class IntegerKey implements IKey, Serializable
{
    private static final long serialVersionUID = 1L;

    private final int m_value;

    private IntegerKey(int value)
    {
        m_value = value;
    }

    public static IntegerKey valueOf(int value)
    {
        return new IntegerKey(value);
    }

    public int getValue()
    {
        return m_value;
    }

    @Override
    public boolean equals(Object obj)
    {
        // The instanceof check also rejects null and other key classes, so IntegerKey 5 never
        // equals LongKey 5.
        return obj instanceof IntegerKey && m_value == ((IntegerKey) obj).m_value;
    }

    @Override
    public int hashCode()
    {
        return Integer.hashCode(m_value);
    }

    @Override
    public String toString()
    {
        return String.valueOf(m_value);
    }
}
