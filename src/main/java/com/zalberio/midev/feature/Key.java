/*
 * Wraps one string as a primary key built through valueOf; Objects.equals and Objects.hashCode
 * allow a null value, and two null-valued keys are equal with hash 0.
 */
package com.zalberio.midev.feature;

import java.io.Serializable;
import java.util.Objects;

/**
 * A primary key of one string value.
 */
public final class Key implements IKey, Serializable
{
    private static final long serialVersionUID = 1L;

    private final String m_value;

    private Key(String value)
    {
        m_value = value;
    }

    public static Key valueOf(String value)
    {
        return new Key(value);
    }

    public String getValue()
    {
        return m_value;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof Key && Objects.equals(m_value, ((Key) obj).m_value);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(m_value);
    }

    @Override
    public String toString()
    {
        // String.valueOf renders a null value as the text null.
        return String.valueOf(m_value);
    }
}
