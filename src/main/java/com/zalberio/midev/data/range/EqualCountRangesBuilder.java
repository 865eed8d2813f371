/*
 * Splits the sorted values into at most numRanges groups of nearly equal size and uses each
 * group's first value as a break, with the highest value closing the last range.
 */
package com.zalberio.midev.data.range;

import com.zalberio.midev.data.ITable;

/**
 * Ranges holding about as many values each; a range starts at the first of its values.
 */
public class EqualCountRangesBuilder extends AbstractRangesBuilder
{
    public EqualCountRangesBuilder(final ITable table, final String expression, final int numRanges)
    {
        super(table, expression, numRanges);
    }

    @Override
    double[] computeBreaks(final double[] values)
    {
        // Capped at the value count; for example, 10 values in 3 ranges give starts at indices 0,
        // 3 and 6 and a final break at values[9].
        final int n = Math.min(getNumRanges(), values.length);
        final double[] breaks = new double[n + 1];
        for (int i = 0; i < n; i++)
        {
            // The long product keeps i times the length from overflowing int.
            breaks[i] = values[(int) ((long) i * values.length / n)];
        }
        breaks[n] = values[values.length - 1];
        return breaks;
    }

    @Override
    public EqualCountRangesBuilder getCopy()
    {
        return new EqualCountRangesBuilder(getTable(), getExpression(), getNumRanges()).withSettingsOf(this);
    }
}
