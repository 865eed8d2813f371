package com.zalberio.midev.data.range;

import com.zalberio.midev.data.ITable;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.ArrayList;
import java.util.List;

/**
 * Ranges given by the caller; compute hands them back as they are.
 */
public class SimpleRangesBuilder extends AbstractRangesBuilder
{
    private final List<Range> m_ranges;

    public SimpleRangesBuilder(ITable table, String expression, List<Range> ranges)
    {
        super(table, expression, ranges == null ? 0 : ranges.size());
        ArgumentValidator.assertNotNullReference("ranges", ranges);
        m_ranges = new ArrayList<Range>(ranges);
    }

    private SimpleRangesBuilder(SimpleRangesBuilder toCopy)
    {
        super(toCopy);
        m_ranges = new ArrayList<Range>(toCopy.m_ranges);
    }

    @Override
    public List<Range> compute()
    {
        return new ArrayList<Range>(m_ranges);
    }

    @Override
    public SimpleRangesBuilder getCopy()
    {
        return new SimpleRangesBuilder(this);
    }
}
