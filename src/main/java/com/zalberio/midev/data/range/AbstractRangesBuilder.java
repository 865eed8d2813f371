package com.zalberio.midev.data.range;

import com.zalberio.midev.data.ITable;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureIterator;
import com.zalberio.midev.feature.impl.AttributeFactory;
import com.zalberio.midev.language.misql.ColumnSpecification;
import com.zalberio.midev.language.misql.ExpressionFactory;
import com.zalberio.midev.language.misql.ExpressionResolver;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.language.misql.IResolver;
import com.zalberio.midev.language.misql.MISqlSearch;
import com.zalberio.midev.language.misql.PrimaryKeyColumnResolver;
import com.zalberio.midev.language.misql.PseudocolumnResolver;
import com.zalberio.midev.language.misql.parser.MISqlParser;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * What the ranges builders share: the table and the numeric expression whose values are ranged, the
 * number of ranges, rounding and whether ranges without values are kept. Subclasses place the breaks
 * between the sorted values.
 */
abstract class AbstractRangesBuilder implements IRangesBuilder
{
    private final ITable m_table;

    private final String m_expression;

    private int m_numRanges;

    private boolean m_allowEmptyRanges;

    private double m_roundBy;

    AbstractRangesBuilder(ITable table, String expression, int numRanges)
    {
        ArgumentValidator.assertNotNullReference("table", table);
        ArgumentValidator.assertNotNullReference("expression", expression);
        m_table = table;
        m_expression = expression;
        m_numRanges = numRanges;
    }

    AbstractRangesBuilder(AbstractRangesBuilder toCopy)
    {
        m_table = toCopy.m_table;
        m_expression = toCopy.m_expression;
        m_numRanges = toCopy.m_numRanges;
        m_allowEmptyRanges = toCopy.m_allowEmptyRanges;
        m_roundBy = toCopy.m_roundBy;
    }

    ITable getTable()
    {
        return m_table;
    }

    @Override
    public String getExpression()
    {
        return m_expression;
    }

    @Override
    public List<IExpression> getResolvedExpressions()
    {
        return Collections.singletonList(resolve(m_expression));
    }

    IExpression resolve(String expression)
    {
        ExpressionResolver resolver = new ExpressionResolver(Arrays.<IResolver>asList(m_table,
                new PseudocolumnResolver(m_table.getMetadata().getAttributeDefinitions(), m_table.getMetadata().getPrimaryKeyMetadata()),
                new PrimaryKeyColumnResolver(m_table.getMetadata().getPrimaryKeyMetadata())));
        return resolver.resolve(MISqlParser.parseExpression(expression));
    }

    @Override
    public int getNumRanges()
    {
        return m_numRanges;
    }

    @Override
    public void setNumRanges(int numRanges)
    {
        m_numRanges = numRanges;
    }

    @Override
    public boolean allowEmptyRanges()
    {
        return m_allowEmptyRanges;
    }

    @Override
    public void setAllowEmptyRanges(boolean allowEmptyRanges)
    {
        m_allowEmptyRanges = allowEmptyRanges;
    }

    @Override
    public double getRoundBy()
    {
        return m_roundBy;
    }

    @Override
    public void setRoundBy(double roundBy)
    {
        m_roundBy = roundBy;
    }

    @Override
    public IAttributeValue getCustomLowerBound()
    {
        return null;
    }

    @Override
    public IAttributeValue getCustomUpperBound()
    {
        return null;
    }

    /**
     * Reads the non-null values of the expressions for every row: one array per row, in the order of
     * the expressions. Rows where any of them is null are left out.
     */
    List<double[]> readRows(String... expressions)
    {
        List<ColumnSpecification> selectList = new ArrayList<ColumnSpecification>(expressions.length);
        for (String expression : expressions)
        {
            selectList.add(new ColumnSpecification(ExpressionFactory.createCopy(resolve(expression))));
        }
        List<double[]> rows = new ArrayList<double[]>();
        IFeatureIterator iterator = m_table.search(MISqlSearch.search(selectList), null);
        try
        {
            while (iterator.hasNext())
            {
                IFeature feature = iterator.next();
                double[] row = new double[expressions.length];
                boolean isNull = false;
                for (int i = 0; i < row.length && !isNull; i++)
                {
                    isNull = feature.isNull(i);
                    row[i] = isNull ? 0 : feature.getDouble(i);
                }
                if (!isNull)
                {
                    rows.add(row);
                }
            }
        }
        finally
        {
            iterator.dispose();
        }
        return rows;
    }

    /**
     * @return the sorted non-null values of the expression
     */
    double[] readValues()
    {
        List<double[]> rows = readRows(m_expression);
        double[] values = new double[rows.size()];
        for (int i = 0; i < values.length; i++)
        {
            values[i] = rows.get(i)[0];
        }
        Arrays.sort(values);
        return values;
    }

    /**
     * Builds the ranges between consecutive breaks (rounded where a rounding is set), dropping the
     * ranges no value falls in unless empty ranges are allowed.
     *
     * @param breaks the bounds in ascending order: the first lower bound, then each upper bound
     * @param values the sorted values
     */
    List<Range> toRanges(double[] breaks, double[] values)
    {
        List<Range> ranges = new ArrayList<Range>(Math.max(breaks.length - 1, 0));
        for (int i = 0; i + 1 < breaks.length; i++)
        {
            double lower = round(breaks[i]);
            double upper = round(breaks[i + 1]);
            boolean last = i + 2 == breaks.length;
            if (m_allowEmptyRanges || count(values, lower, upper, last) > 0)
            {
                ranges.add(new Range(AttributeFactory.createAttribute(lower), AttributeFactory.createAttribute(upper)));
            }
        }
        return ranges;
    }

    private double round(double value)
    {
        return m_roundBy > 0 ? Math.round(value / m_roundBy) * m_roundBy : value;
    }

    private static int count(double[] values, double lower, double upper, boolean includeUpper)
    {
        int count = 0;
        for (double value : values)
        {
            if (value >= lower && (value < upper || (includeUpper && value == upper)))
            {
                count++;
            }
        }
        return count;
    }
}
