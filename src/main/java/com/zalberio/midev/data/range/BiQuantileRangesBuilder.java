package com.zalberio.midev.data.range;

import com.zalberio.midev.data.ITable;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Quantile ranges of an expression weighted by a second (quantile) expression: each range holds
 * about the same total of the quantile expression, for example the same population.
 */
public class BiQuantileRangesBuilder extends AbstractRangesBuilder
{
    private final String m_quantileExpression;

    public BiQuantileRangesBuilder(final ITable table, final String expression, final int numRanges,
                                   final String quantileExpression)
    {
        super(table, expression, numRanges);
        m_quantileExpression = quantileExpression;
    }

    public String getQuantileExpression()
    {
        return m_quantileExpression;
    }

    /**
     * Reads the weights too; the values given are those of the range expression.
     */
    @Override
    double[] computeBreaks(final double[] values)
    {
        // Weights are read again with their values because sortedValues keeps no weights. A row
        // with a null in either column is left out.
        final double[][] rows = readValues(getExpression(), m_quantileExpression);
        Arrays.sort(rows, Comparator.comparingDouble(row -> row[0]));
        double total = 0;
        for (double[] row : rows)
        {
            total += row[1];
        }
        final int n = getNumRanges();
        final double[] breaks = new double[n + 1];
        // The outer breaks come from the sorted values; only the inner ones depend on the weights.
        breaks[0] = values[0];
        breaks[n] = values[values.length - 1];
        double cumulative = 0;
        int next = 1;
        for (int i = 0; i < rows.length && next < n; i++)
        {
            // A break is placed at the first value whose preceding weight reaches the next share.
            // Example: total 100 and 4 ranges give shares 25, 50 and 75.
            if (cumulative >= total * next / n)
            {
                breaks[next++] = rows[i][0];
            }
            cumulative += rows[i][1];
        }
        // When the rows run out before every share is reached, the leftover breaks take the
        // highest value, giving zero-width top ranges.
        while (next < n)
        {
            breaks[next++] = breaks[n];
        }
        return breaks;
    }

    @Override
    public BiQuantileRangesBuilder getCopy()
    {
        return new BiQuantileRangesBuilder(getTable(), getExpression(), getNumRanges(), m_quantileExpression)
                .withSettingsOf(this);
    }
}
