package com.zalberio.midev.data.range;

import com.zalberio.midev.data.ITable;

import java.util.Collections;
import java.util.List;

/**
 * Splits the span of the values, minimum to maximum, into ranges of equal width.
 */
public class EqualRangesBuilder extends AbstractRangesBuilder
{
    public EqualRangesBuilder(ITable table, String expression, int numRanges)
    {
        super(table, expression, numRanges);
    }

    private EqualRangesBuilder(EqualRangesBuilder toCopy)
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
        double min = values[0];
        double width = (values[values.length - 1] - min) / n;
        double[] breaks = new double[n + 1];
        for (int i = 0; i <= n; i++)
        {
            breaks[i] = min + i * width;
        }
        breaks[n] = values[values.length - 1];
        return toRanges(breaks, values);
    }

    @Override
    public EqualRangesBuilder getCopy()
    {
        return new EqualRangesBuilder(this);
    }
}
