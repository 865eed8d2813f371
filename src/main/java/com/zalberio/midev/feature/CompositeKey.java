/*
 * A key wrapping an ordered list of keys; two such keys are equal exactly when their lists are
 * equal element by element in the same order.
 */
package com.zalberio.midev.feature;

import java.io.Serializable;
import java.util.List;

/**
 * A primary key made of several keys, one per key attribute.
 */
public final class CompositeKey implements IKey, Serializable
{
    private static final long serialVersionUID = 1L;

    private final List<IKey> m_keys;

    public CompositeKey(List<IKey> keys)
    {
        // List.copyOf rejects a null list or null elements and keeps an unmodifiable copy.
        m_keys = List.copyOf(keys);
    }

    public List<IKey> getKeys()
    {
        return m_keys;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof CompositeKey && m_keys.equals(((CompositeKey) obj).m_keys);
    }

    @Override
    public int hashCode()
    {
        return m_keys.hashCode();
    }

    @Override
    public String toString()
    {
        return m_keys.toString();
    }
}
