/*
 * Holds the settings every ranges builder shares and runs the common computation. compute reads
 * the expression's values, keeps the non-null ones inside any custom bounds and sorts them. It
 * then asks the subclass's computeBreaks for the bounds, rounds them, and turns each neighbouring
 * pair into a Range. readValues runs one search over the table and drops any feature with a null
 * in a selected column, so multi-expression callers get only complete rows. A copy is built by a
 * subclass constructor and then withSettingsOf, which carries the settings the constructors do not
 * take.
 */
package com.zalberio.midev.data.range;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.ITable;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.language.misql.ColumnSpecification;
import com.zalberio.midev.language.misql.ExpressionResolver;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.language.misql.IResolver;
import com.zalberio.midev.language.misql.MISqlSearch;
import com.zalberio.midev.language.misql.PseudocolumnResolver;
import com.zalberio.midev.language.misql.parser.MISqlParser;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * What the ranges builders share: the table and expression, the number of ranges, rounding,
 * empty ranges, and the reading of the expression's values.
 */
abstract class AbstractRangesBuilder implements IRangesBuilder
{
    private final ITable m_table;

    private final String m_expression;

    /**
     * Not validated; compute returns no ranges when it is below 1, so subclasses only see at least
     * one range requested.
     */
    private int m_numRanges;

    /**
     * Defaults to true, so compute keeps a range even when no value falls in it.
     */
    private boolean m_allowEmptyRanges = true;

    /**
     * Zero by default, which roundOff treats as no rounding.
     */
    private double m_roundBy;

    /**
     * Null, or a null value, means no lower limit in sortedValues; the same holds for the upper
     * bound.
     */
    private IAttributeValue m_customLowerBound;

    private IAttributeValue m_customUpperBound;

    AbstractRangesBuilder(final ITable table, final String expression, final int numRanges)
    {
        ArgumentValidator.assertNotNullReference("table", table);
        ArgumentValidator.assertNotEmptyString("expression", expression);
        m_table = table;
        m_expression = expression;
        m_numRanges = numRanges;
    }

    ITable getTable()
    {
        return m_table;
    }

    /**
     * Takes the settings of {@code other}; for getCopy.
     */
    <T extends AbstractRangesBuilder> T withSettingsOf(final AbstractRangesBuilder other)
    {
        // The range count is not copied here, because each getCopy already passes it to the
        // constructor.
        m_allowEmptyRanges = other.m_allowEmptyRanges;
        m_roundBy = other.m_roundBy;
        m_customLowerBound = other.m_customLowerBound;
        m_customUpperBound = other.m_customUpperBound;
        // The unchecked cast returns this typed as the caller's subclass so getCopy can chain it
        // after new; it holds because each caller receives the type it constructed.
        @SuppressWarnings("unchecked")
        final T self = (T) this;
        return self;
    }

    @Override
    public String getExpression()
    {
        return m_expression;
    }

    @Override
    public List<IExpression> getResolvedExpressions()
    {
        // A single-element list, since this builder ranges one expression.
        return Collections.singletonList(resolve(m_expression));
    }

    IExpression resolve(final String expression)
    {
        // Parses the text and resolves it against both the table and a pseudocolumn resolver built
        // from the table's attribute definitions and primary key metadata.
        return new ExpressionResolver(Arrays.<IResolver>asList(m_table, new PseudocolumnResolver(
                m_table.getMetadata().getAttributeDefinitions(), m_table.getMetadata().getPrimaryKeyMetadata())))
                .resolve(MISqlParser.parseExpression(expression));
    }

    @Override
    public int getNumRanges()
    {
        return m_numRanges;
    }

    @Override
    public void setNumRanges(final int numRanges)
    {
        m_numRanges = numRanges;
    }

    @Override
    public boolean allowEmptyRanges()
    {
        return m_allowEmptyRanges;
    }

    @Override
    public void setAllowEmptyRanges(final boolean allowEmptyRanges)
    {
        m_allowEmptyRanges = allowEmptyRanges;
    }

    @Override
    public double getRoundBy()
    {
        return m_roundBy;
    }

    @Override
    public void setRoundBy(final double roundBy)
    {
        m_roundBy = roundBy;
    }

    @Override
    public IAttributeValue getCustomLowerBound()
    {
        return m_customLowerBound;
    }

    @Override
    public IAttributeValue getCustomUpperBound()
    {
        return m_customUpperBound;
    }

    /**
     * @return the non-null values of the expressions over the table, one row per feature.
     */
    double[][] readValues(final String... expressions)
    {
        // One selected column per expression, in argument order, so column i of each feature
        // matches expression i.
        final List<ColumnSpecification> select = new ArrayList<>();
        for (String expression : expressions)
        {
            select.add(new ColumnSpecification(MISqlParser.parseExpression(expression)));
        }
        final List<double[]> rows = new ArrayList<>();
        final ICursor cursor = m_table.search(MISqlSearch.search(select));
        // The finally block disposes of the cursor even when reading a feature throws.
        try
        {
            while (cursor.hasNext())
            {
                final IFeature feature = cursor.next();
                final double[] row = new double[expressions.length];
                boolean hasNull = false;
                for (int i = 0; i < row.length; i++)
                {
                    // hasNull stays true once set, so after a null column the remaining cells are
                    // filled with 0 without being read and the whole row is dropped; for example,
                    // values (3, null) set hasNull at i = 1 and the row is skipped.
                    hasNull |= feature.isNull(i);
                    row[i] = hasNull ? 0 : feature.getDouble(i);
                }
                if (!hasNull)
                {
                    rows.add(row);
                }
            }
        }
        finally
        {
            cursor.dispose();
        }
        // Rows keep the cursor's order; callers sort them as they need.
        return rows.toArray(new double[0][]);
    }

    /**
     * @return the sorted non-null values of the expression, within the custom bounds if set.
     */
    double[] sortedValues()
    {
        final double[][] rows = readValues(m_expression);
        final double[] values = new double[rows.length];
        int count = 0;
        for (double[] row : rows)
        {
            // Both bounds are inclusive; for example, with bounds 10 and 20, the values 5, 10, 20
            // and 25 keep only 10 and 20.
            if ((m_customLowerBound == null || m_customLowerBound.isNull() || row[0] >= m_customLowerBound.getDouble())
                    && (m_customUpperBound == null || m_customUpperBound.isNull() || row[0] <= m_customUpperBound.getDouble()))
            {
                values[count++] = row[0];
            }
        }
        // Trims to the kept count before sorting, so unused trailing zeros never enter the result.
        final double[] sorted = Arrays.copyOf(values, count);
        Arrays.sort(sorted);
        return sorted;
    }

    /**
     * @return the bounds of the ranges, lowest first: numRanges + 1 values (fewer when the values
     *         allow no more ranges).
     */
    abstract double[] computeBreaks(double[] sortedValues);

    /**
     * Computes the breaks over the values, rounds them (the lowest down, the highest up, the others
     * to the nearest multiple of the round-by value) and leaves out empty ranges unless allowed.
     */
    @Override
    public List<Range> compute()
    {
        final double[] values = sortedValues();
        final List<Range> ranges = new ArrayList<>();
        // Returning early here means computeBreaks only runs with at least one value and at least
        // one range requested.
        if (values.length == 0 || m_numRanges < 1)
        {
            return ranges;
        }
        // Breaks are rounded before the empty-range test, so that test uses the rounded bounds.
        final double[] breaks = roundOff(computeBreaks(values), m_roundBy);
        for (int i = 0; i + 1 < breaks.length; i++)
        {
            final double lower = breaks[i];
            final double upper = breaks[i + 1];
            // Each range covers lower up to but not including upper, except the last, which also
            // takes its upper bound, matching RangeBinList.lookup.
            final boolean last = i + 2 == breaks.length;
            // Example with values 5 and 20 and breaks 0, 10, 20, 30: the range from 10 to 20 holds
            // neither value, since 20 is not below 20, so it is skipped when empty ranges are not
            // allowed, while the last range from 20 to 30 keeps 20.
            if (!m_allowEmptyRanges && Arrays.stream(values).noneMatch(v -> v >= lower && (v < upper || last && v <= upper)))
            {
                continue;
            }
            ranges.add(new Range(new AllType(lower), new AllType(upper)));
        }
        return ranges;
    }

    /**
     * @return the breaks rounded to multiples of {@code roundBy} (0: left as they are).
     */
    static double[] roundOff(final double[] breaks, final double roundBy)
    {
        // Covers zero and negative round-by values; the input array itself is returned, not a
        // copy.
        if (roundBy <= 0)
        {
            return breaks;
        }
        final double[] rounded = new double[breaks.length];
        for (int i = 0; i < breaks.length; i++)
        {
            // Example with roundBy 10 and breaks 3, 14, 27: the first floors to 0, the middle
            // rounds to 10 and the last ceils to 30, so the outer ranges still cover every value;
            // Math.rint sends halves to the even step, so a middle break of 25 becomes 20.
            final double steps = breaks[i] / roundBy;
            rounded[i] = (i == 0 ? Math.floor(steps) : i == breaks.length - 1 ? Math.ceil(steps) : Math.rint(steps)) * roundBy;
        }
        return rounded;
    }
}
