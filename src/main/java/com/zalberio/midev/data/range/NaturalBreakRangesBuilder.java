package com.zalberio.midev.data.range;

import com.zalberio.midev.data.ITable;

import java.util.Collections;
import java.util.List;

/**
 * Natural breaks (Jenks): the breaks that make the sum of squared deviations within the ranges least.
 */
public class NaturalBreakRangesBuilder extends AbstractRangesBuilder
{
    public NaturalBreakRangesBuilder(ITable table, String expression, int numRanges)
    {
        super(table, expression, numRanges);
    }

    private NaturalBreakRangesBuilder(NaturalBreakRangesBuilder toCopy)
    {
        super(toCopy);
    }

    @Override
    public List<Range> compute()
    {
        double[] values = readValues();
        int count = values.length;
        int n = Math.min(getNumRanges(), count);
        if (count == 0 || n <= 0)
        {
            return Collections.emptyList();
        }
        // lowerClass[i][j]: index (1-based) of the first value of the last class when the first i
        // values form j classes; variance[i][j]: the least sum of squared deviations for that.
        int[][] lowerClass = new int[count + 1][n + 1];
        double[][] variance = new double[count + 1][n + 1];
        for (int i = 1; i <= count; i++)
        {
            for (int j = 1; j <= n; j++)
            {
                variance[i][j] = Double.POSITIVE_INFINITY;
            }
        }
        for (int j = 1; j <= n; j++)
        {
            lowerClass[1][j] = 1;
            variance[1][j] = 0;
        }
        for (int l = 2; l <= count; l++)
        {
            double sum = 0;
            double sumSquares = 0;
            double deviation = 0;
            for (int m = 1; m <= l; m++)
            {
                int lower = l - m + 1;
                double value = values[lower - 1];
                sum += value;
                sumSquares += value * value;
                deviation = sumSquares - sum * sum / m;
                if (lower > 1)
                {
                    for (int j = 2; j <= n; j++)
                    {
                        double candidate = deviation + variance[lower - 1][j - 1];
                        if (variance[l][j] >= candidate)
                        {
                            lowerClass[l][j] = lower;
                            variance[l][j] = candidate;
                        }
                    }
                }
            }
            lowerClass[l][1] = 1;
            variance[l][1] = deviation;
        }
        double[] breaks = new double[n + 1];
        breaks[n] = values[count - 1];
        breaks[0] = values[0];
        int k = count;
        for (int j = n; j >= 2; j--)
        {
            int lower = lowerClass[k][j];
            breaks[j - 1] = values[lower - 1];
            k = lower - 1;
        }
        return toRanges(breaks, values);
    }

    @Override
    public NaturalBreakRangesBuilder getCopy()
    {
        return new NaturalBreakRangesBuilder(this);
    }
}
