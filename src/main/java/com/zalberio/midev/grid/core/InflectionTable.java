/*
 * Keeps a grid's inflections as one unmodifiable list that get, size and getInflections all read.
 */
package com.zalberio.midev.grid.core;

import com.zalberio.midev.style.Inflection;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The colour inflections of a grid, in ascending order of value.
 */
public final class InflectionTable
{
    private final List<Inflection> m_inflections;

    public InflectionTable(Inflection[] inflections)
    {
        // Cloning the array first means later writes to the caller's array do not reach the table;
        // the Inflection objects themselves are shared.
        m_inflections = Collections.unmodifiableList(Arrays.asList(inflections.clone()));
    }

    public Inflection get(int index)
    {
        return m_inflections.get(index);
    }

    public int size()
    {
        return m_inflections.size();
    }

    public List<Inflection> getInflections()
    {
        return m_inflections;
    }
}
