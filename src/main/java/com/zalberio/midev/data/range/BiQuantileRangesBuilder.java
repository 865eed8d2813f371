package com.zalberio.midev.data.range;

import com.zalberio.midev.data.ITable;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Quantiles by a second expression: the rows are sorted by the ranged expression and the breaks are
 * placed so that each range holds about the same total of the quantile expression (for example the
 * same population).
 */
public class BiQuantileRangesBuilder extends AbstractRangesBuilder
{
    private final String m_quantileExpression;

    public BiQuantileRangesBuilder(ITable table, String expression, int numRanges, String quantileExpression)
    {
        super(table, expression, numRanges);
        ArgumentValidator.assertNotNullReference("quantileExpression", quantileExpression);
        m_quantileExpression = quantileExpression;
    }

    private BiQuantileRangesBuilder(BiQuantileRangesBuilder toCopy)
    {
        super(toCopy);
        m_quantileExpression = toCopy.m_quantileExpression;
    }

    public String getQuantileExpression()
    {
        return m_quantileExpression;
    }

    @Override
    public List<Range> compute()
    {
        List<double[]> rows = readRows(getExpression(), m_quantileExpression);
        int n = getNumRanges();
        if (rows.isEmpty() || n <= 0)
        {
            return Collections.emptyList();
        }
        rows.sort(Comparator.comparingDouble(row -> row[0]));
        double[] values = new double[rows.size()];
        double total = 0;
        for (int i = 0; i < values.length; i++)
        {
            values[i] = rows.get(i)[0];
            total += rows.get(i)[1];
        }
        double[] breaks = new double[n + 1];
        breaks[0] = values[0];
        breaks[n] = values[values.length - 1];
        double sum = 0;
        int next = 1;
        for (int i = 0; i < values.length && next < n; i++)
        {
            sum += rows.get(i)[1];
            while (next < n && sum >= total * next / n)
            {
                breaks[next++] = i + 1 < values.length ? values[i + 1] : values[i];
            }
        }
        for (; next < n; next++)
        {
            breaks[next] = breaks[n];
        }
        return toRanges(breaks, values);
    }

    @Override
    public BiQuantileRangesBuilder getCopy()
    {
        return new BiQuantileRangesBuilder(this);
    }
}
