package com.zalberio.midev.data.range;

import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.language.misql.IExpression;

import java.util.List;

/**
 * Computes ranges of the values of an expression over a table.
 */
public interface IRangesBuilder
{
    /**
     * The expression text whose values are ranged.
     */
    String getExpression();

    /**
     * The expression resolved against the table.
     */
    List<IExpression> getResolvedExpressions();

    /**
     * Capped by some builders at the number of values.
     */
    int getNumRanges();

    void setNumRanges(int numRanges);

    /**
     * When false, compute leaves out ranges holding no values.
     */
    boolean allowEmptyRanges();

    void setAllowEmptyRanges(boolean allowEmptyRanges);

    /**
     * The value bounds are rounded to; 0 for no rounding.
     */
    double getRoundBy();

    void setRoundBy(double roundBy);

    /**
     * The lower bound given by the user, or null.
     */
    IAttributeValue getCustomLowerBound();

    /**
     * The upper bound given by the user, or null.
     */
    IAttributeValue getCustomUpperBound();

    /**
     * Returns ranges lowest first; the last range includes its upper bound.
     */
    List<Range> compute();

    /**
     * The copy has the same table, expression, range count and settings.
     */
    IRangesBuilder getCopy();
}
