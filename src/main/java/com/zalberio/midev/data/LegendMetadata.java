/*
 * Holds a fixed list of legend entries for iteration.
 */
package com.zalberio.midev.data;

import java.util.Iterator;
import java.util.List;

/**
 * The legend entries of a table.
 */
public final class LegendMetadata implements Iterable<LegendAggregate>
{
    private final List<LegendAggregate> m_aggregates;

    public LegendMetadata(List<LegendAggregate> aggregates)
    {
        // List.copyOf keeps an unmodifiable copy and rejects a null list or null entries.
        m_aggregates = List.copyOf(aggregates);
    }

    @Override
    public Iterator<LegendAggregate> iterator()
    {
        return m_aggregates.iterator();
    }
}
