/*
 * Holds the feature keys to select as strings; FilterConvertor rewrites it into filters on the
 * primary key columns.
 */
package com.zalberio.midev.language.filter;

import java.util.Objects;
import java.util.Set;

/**
 * Selects the features with the given keys, written as strings.
 */
public final class KeyFilter implements IFilter
{
    /**
     * A Set, so a key given twice is kept once.
     */
    private final Set<String> m_keyList;

    public KeyFilter(Set<String> keyList)
    {
        m_keyList = keyList;
    }

    @Override
    public boolean isSpatial()
    {
        return false;
    }

    public Set<String> getKeyList()
    {
        return m_keyList;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null || getClass() != obj.getClass())
        {
            return false;
        }
        final KeyFilter other = (KeyFilter) obj;
        // Set equality ignores order, so the same keys in any order give an equal filter.
        return Objects.equals(m_keyList, other.m_keyList);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(m_keyList);
    }

    @Override
    public String toString()
    {
        return "KeyFilter{" + "keyList=" + m_keyList + "}";
    }
}
