package com.zalberio.midev.matchers;

/**
 * How well a column name matches a wanted column (X, Y, style...); declared best first, so the natural order
 * sorts the best match first.
 */
public enum ColumnsMatcherScore
{
    /**
     * ColumnsMatcher keeps the lowest ordinal, so the order here decides which match wins.
     */
    EXACT_MATCH,
    BEGINNING_MATCH,
    END_MATCH,
    CONTAINS_MATCH,
    /**
     * The name does not match.
     */
    NO_MATCH
}
