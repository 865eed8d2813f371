/*
 * Wraps an insertion-ordered LinkedHashMap in which every key-based call (containsKey, get, put,
 * remove) first passes its key through fix, so a lookup finds an entry however the caller's key is
 * implemented. The keySet, values and entrySet methods hand back the map's live views, iterating
 * in insertion order and exposing the normalized keys.
 */
package com.zalberio.midev.mapping.thematics;

import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.impl.AllType;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A <code>Map&lt;IAttributeValue, T&gt;</code> for layer-based styling.
 * @param <T> the type used for styling e.g. <code>IStyle</code> in the case of <code>Theme</code>.
 */
public class AttributeMap<T> implements Serializable
{

    /**
     * Every key that put stores is the AllType built by fix, not the caller's object.
     */
    private final Map<IAttributeValue, T> m_map;

    public AttributeMap()
    {
        m_map = new LinkedHashMap<IAttributeValue, T>();
    }

    /**
     * The size is only the initial capacity given to LinkedHashMap; it does not limit the number
     * of entries.
     */
    public AttributeMap(int size)
    {
        m_map = new LinkedHashMap<IAttributeValue, T>(size);
    }

    public int size()
    {
        return m_map.size();
    }

    public boolean isEmpty()
    {
        return m_map.isEmpty();
    }

    public boolean containsKey(IAttributeValue key)
    {
        return m_map.containsKey(fix(key));
    }

    /**
     * Values are not normalized; this compares with equals and scans the entries in turn.
     */
    public boolean containsValue(T value)
    {
        return m_map.containsValue(value);
    }

    public T get(IAttributeValue key)
    {
        return m_map.get(fix(key));
    }

    public T put(IAttributeValue key, T value)
    {
        return m_map.put(fix(key), value);
    }

    public T remove(IAttributeValue key)
    {
        return m_map.remove(fix(key));
    }

    public void clear()
    {
        m_map.clear();
    }

    public Set<IAttributeValue> keySet()
    {
        return m_map.keySet();
    }

    public Collection<T> values()
    {
        return m_map.values();
    }

    public Set<Map.Entry<IAttributeValue, T>> entrySet()
    {
        return m_map.entrySet();
    }

    /**
     * Normalizes a key into an <code>AllType</code> so that keys of different implementations compare alike.
     */
    private static IAttributeValue fix(IAttributeValue key)
    {
        // A fresh AllType is built on each call, so each lookup allocates one object.
        AllType result = new AllType();
        result.setValue(key, false);
        return result;
    }
}
