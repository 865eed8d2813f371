package com.zalberio.midev.data.range;

import com.zalberio.midev.data.ITable;

import java.util.Collections;
import java.util.List;

/**
 * Ranges one standard deviation wide, placed symmetrically about the mean (the middle range is centred
 * on the mean when the number of ranges is odd); the outer ranges reach out to the minimum and the
 * maximum.
 */
public class StandardDeviationRangesBuilder extends AbstractRangesBuilder
{
    public StandardDeviationRangesBuilder(ITable table, String expression, int numRanges)
    {
        super(table, expression, numRanges);
    }

    private StandardDeviationRangesBuilder(StandardDeviationRangesBuilder toCopy)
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
        double mean = 0;
        for (double value : values)
        {
            mean += value;
        }
        mean /= values.length;
        double variance = 0;
        for (double value : values)
        {
            variance += (value - mean) * (value - mean);
        }
        double deviation = Math.sqrt(variance / values.length);
        double min = values[0];
        double max = values[values.length - 1];
        double[] breaks = new double[n + 1];
        double first = mean - deviation * n / 2.0;
        for (int i = 0; i <= n; i++)
        {
            breaks[i] = Math.min(Math.max(first + i * deviation, min), max);
        }
        breaks[0] = min;
        breaks[n] = max;
        return toRanges(breaks, values);
    }

    @Override
    public StandardDeviationRangesBuilder getCopy()
    {
        return new StandardDeviationRangesBuilder(this);
    }
}
