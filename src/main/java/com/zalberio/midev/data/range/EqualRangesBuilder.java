/*
 * Divides the span from the lowest to the highest sorted value into numRanges equal widths and
 * returns their numRanges + 1 breaks.
 */
package com.zalberio.midev.data.range;

import com.zalberio.midev.data.ITable;

/**
 * Ranges of equal width from the lowest to the highest value.
 */
public class EqualRangesBuilder extends AbstractRangesBuilder
{
    public EqualRangesBuilder(final ITable table, final String expression, final int numRanges)
    {
        super(table, expression, numRanges);
    }

    @Override
    double[] computeBreaks(final double[] values)
    {
        final int n = getNumRanges();
        final double min = values[0];
        final double width = (values[values.length - 1] - min) / n;
        final double[] breaks = new double[n + 1];
        for (int i = 0; i <= n; i++)
        {
            // The last break is the maximum itself, not min + n * width, so rounding error cannot
            // leave the top value outside; for example, values 0 to 10 in 4 ranges give 0, 2.5, 5,
            // 7.5 and 10.
            breaks[i] = i == n ? values[values.length - 1] : min + i * width;
        }
        return breaks;
    }

    @Override
    public EqualRangesBuilder getCopy()
    {
        return new EqualRangesBuilder(getTable(), getExpression(), getNumRanges()).withSettingsOf(this);
    }
}
