/*
 * Wraps one long as a primary key built through valueOf; equals compares the long, and
 * Long.hashCode folds its high and low 32 bits together, so keys work in hash maps.
 */
package com.zalberio.midev.feature;

import java.io.Serializable;

/**
 * A primary key of one long integer value.
 */
public final class LongKey implements IKey, Serializable
{
    private static final long serialVersionUID = 1L;

    private final long m_value;

    private LongKey(long value)
    {
        m_value = value;
    }

    public static LongKey valueOf(long value)
    {
        return new LongKey(value);
    }

    public long getValue()
    {
        return m_value;
    }

    @Override
    public boolean equals(Object obj)
    {
        // A LongKey never equals an IntegerKey holding the same number.
        return obj instanceof LongKey && m_value == ((LongKey) obj).m_value;
    }

    @Override
    public int hashCode()
    {
        return Long.hashCode(m_value);
    }

    @Override
    public String toString()
    {
        return String.valueOf(m_value);
    }
}
