package com.zalberio.midev.data.range;

import com.zalberio.midev.data.ITable;

import java.util.Collections;
import java.util.List;

/**
 * Places the breaks so that each range holds about the same number of values.
 */
public class EqualCountRangesBuilder extends AbstractRangesBuilder
{
    public EqualCountRangesBuilder(ITable table, String expression, int numRanges)
    {
        super(table, expression, numRanges);
    }

    private EqualCountRangesBuilder(EqualCountRangesBuilder toCopy)
    {
        super(toCopy);
    }

    @Override
    public List<Range> compute()
    {
        double[] values = readValues();
        int n = getNumRanges();
        if (values.length == 0 || n <= 0)
        {
            return Collections.emptyList();
        }
        double[] breaks = new double[n + 1];
        breaks[0] = values[0];
        for (int i = 1; i < n; i++)
        {
            breaks[i] = values[(int) ((long) i * values.length / n)];
        }
        breaks[n] = values[values.length - 1];
        return toRanges(breaks, values);
    }

    @Override
    public EqualCountRangesBuilder getCopy()
    {
        return new EqualCountRangesBuilder(this);
    }
}
