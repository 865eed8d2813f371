package com.zalberio.midev.data.range;

import com.zalberio.midev.data.ITable;

/**
 * Natural breaks (Jenks): the grouping of the sorted values that makes the sum of squared
 * deviations within the ranges least; a range starts at the first of its values.
 */
public class NaturalBreakRangesBuilder extends AbstractRangesBuilder
{
    public NaturalBreakRangesBuilder(final ITable table, final String expression, final int numRanges)
    {
        super(table, expression, numRanges);
    }

    @Override
    double[] computeBreaks(final double[] values)
    {
        final int count = values.length;
        // Each range needs at least one value, so there are never more ranges than values.
        final int n = Math.min(getNumRanges(), count);
        // cost[k][j]: least sum of squared deviations of the first j values in k ranges;
        // start[k][j]: where the last of those ranges starts
        final double[][] cost = new double[n + 1][count + 1];
        final int[][] start = new int[n + 1][count + 1];
        final double[] sums = new double[count + 1];
        final double[] squares = new double[count + 1];
        // Prefix sums let deviation() work out any run of values in constant time.
        for (int i = 0; i < count; i++)
        {
            sums[i + 1] = sums[i] + values[i];
            squares[i + 1] = squares[i] + values[i] * values[i];
        }
        for (int j = 1; j <= count; j++)
        {
            cost[1][j] = deviation(sums, squares, 0, j);
        }
        // The work grows with ranges times values squared, which matters on large tables.
        for (int k = 2; k <= n; k++)
        {
            // j starts at k because k ranges need at least k values.
            for (int j = k; j <= count; j++)
            {
                cost[k][j] = Double.POSITIVE_INFINITY;
                // The first k - 1 ranges need at least k - 1 values, so the last range starts at
                // index k - 1 or later.
                for (int i = k - 1; i < j; i++)
                {
                    final double c = cost[k - 1][i] + deviation(sums, squares, i, j);
                    if (c < cost[k][j])
                    {
                        cost[k][j] = c;
                        start[k][j] = i;
                    }
                }
            }
        }
        final double[] breaks = new double[n + 1];
        breaks[n] = values[count - 1];
        int end = count;
        // Walks back from the last range, where each start found becomes the end of the range
        // before.
        for (int k = n; k >= 1; k--)
        {
            final int first = k == 1 ? 0 : start[k][end];
            breaks[k - 1] = values[first];
            end = first;
        }
        return breaks;
    }

    /** The sum of squared deviations of values [from, to). */
    private static double deviation(final double[] sums, final double[] squares, final int from, final int to)
    {
        // This is the sum of squares less the sum squared over the count. Example: 1, 2, 3 gives
        // 14 - 36 / 3 = 2. The range is never empty.
        final double sum = sums[to] - sums[from];
        return squares[to] - squares[from] - sum * sum / (to - from);
    }

    @Override
    public NaturalBreakRangesBuilder getCopy()
    {
        return new NaturalBreakRangesBuilder(getTable(), getExpression(), getNumRanges()).withSettingsOf(this);
    }
}
