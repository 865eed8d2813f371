/*
 * Returns a fixed list of ranges copied at construction instead of deriving breaks from the
 * table's values.
 */
package com.zalberio.midev.data.range;

import com.zalberio.midev.data.ITable;

import java.util.ArrayList;
import java.util.List;

/**
 * Ranges given as they are.
 */
public class SimpleRangesBuilder extends AbstractRangesBuilder
{
    private final List<Range> m_ranges;

    public SimpleRangesBuilder(final ITable table, final String expression, final List<Range> ranges)
    {
        // The range count is the size of the given list, and a null list fails here.
        super(table, expression, ranges.size());
        m_ranges = new ArrayList<>(ranges);
    }

    @Override
    double[] computeBreaks(final double[] values)
    {
        // compute is overridden and never calls this method.
        throw new UnsupportedOperationException();
    }

    @Override
    public List<Range> compute()
    {
        // A new list on each call, so callers cannot change the stored ranges through it.
        return new ArrayList<>(m_ranges);
    }

    @Override
    public SimpleRangesBuilder getCopy()
    {
        return new SimpleRangesBuilder(getTable(), getExpression(), m_ranges).withSettingsOf(this);
    }
}
