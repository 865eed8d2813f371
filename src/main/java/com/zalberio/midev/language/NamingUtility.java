package com.zalberio.midev.language;

import com.zalberio.midev.feature.AttributeType;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Hands out column names that do not collide (case ignored) with the names added to it.
 */
public final class NamingUtility
{
    private final Set<String> m_names = new HashSet<>();

    /** Registers a name as taken. */
    public void add(final String name)
    {
        // Names are upper-cased in the root locale, so names that differ only in case collide. A
        // null name throws NullPointerException.
        m_names.add(name.toUpperCase(Locale.ROOT));
    }

    /**
     * @return the base name followed by the smallest number (from 1) that makes a name not yet
     * taken; the name is not registered. The type is that of the column the name is for.
     */
    public String MakeFieldnameOKToUse(final String base, final AttributeType type)
    {
        // A number is always appended, even when the base name itself is free. With "ID1" taken,
        // base "ID" gives "ID2".
        int n = 1;
        while (m_names.contains((base + n).toUpperCase(Locale.ROOT)))
        {
            n++;
        }
        // Call add with the result to reserve it; otherwise the next call returns the same name.
        return base + n;
    }
}
