package com.zalberio.midev.data.range;

import com.zalberio.midev.data.ITable;

import java.util.Arrays;

/**
 * Ranges one standard deviation wide, laid out symmetrically about the mean; the outer ranges
 * reach to the lowest and the highest value. A break that falls outside the values (skewed data)
 * is left out, so there are fewer ranges.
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
        // Population deviation, divided by the count and not count - 1.
        final double deviation = Math.sqrt(squares / values.length);
        final int n = getNumRanges();
        final double[] breaks = new double[n + 1];
        int count = 0;
        breaks[count++] = values[0];
        for (int i = 1; i < n; i++)
        {
            // Breaks sit at whole or half deviations around the mean, keeping the layout
            // symmetric. Example: 4 ranges give mean - σ, mean and mean + σ; 3 ranges give mean ±
            // σ/2.
            final double inner = mean + (i - n / 2.0) * deviation;
            // Only breaks strictly inside the values are kept. When all values are equal the
            // deviation is 0 and only the lowest and highest remain, leaving one range.
            if (inner > values[0] && inner < values[values.length - 1])
            {
                breaks[count++] = inner;
            }
        }
        breaks[count++] = values[values.length - 1];
        return Arrays.copyOf(breaks, count);
    }

    @Override
    public StandardDeviationRangesBuilder getCopy()
    {
        return new StandardDeviationRangesBuilder(getTable(), getExpression(), getNumRanges()).withSettingsOf(this);
    }
}
