package com.zalberio.midev.data.range;

import com.zalberio.midev.data.ITable;

/**
 * Ranges one standard deviation wide, laid out symmetrically about the mean; the outer ranges
 * reach to the lowest and the highest value.
 */
public class StandardDeviationRangesBuilder extends AbstractRangesBuilder
{
    public StandardDeviationRangesBuilder(final ITable table, final String expression, final int numRanges)
    {
        super(table, expression, numRanges);
    }

    @Override
    double[] computeBreaks(final double[] values)
    {
        double sum = 0;
        for (double value : values)
        {
            sum += value;
        }
        final double mean = sum / values.length;
        double squares = 0;
        for (double value : values)
        {
            squares += (value - mean) * (value - mean);
        }
        final double deviation = Math.sqrt(squares / values.length);
        final int n = getNumRanges();
        final double[] breaks = new double[n + 1];
        breaks[0] = values[0];
        breaks[n] = values[values.length - 1];
        for (int i = 1; i < n; i++)
        {
            breaks[i] = mean + (i - n / 2.0) * deviation;
        }
        return breaks;
    }

    @Override
    public StandardDeviationRangesBuilder getCopy()
    {
        return new StandardDeviationRangesBuilder(getTable(), getExpression(), getNumRanges()).withSettingsOf(this);
    }
}
