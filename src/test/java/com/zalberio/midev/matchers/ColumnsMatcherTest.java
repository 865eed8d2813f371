/*
 * Checks the score that ColumnsMatcher gives column names for the x, y and style roles. The cases
 * go from an exact match through beginning, end and contained matches down to no match at all.
 */
package com.zalberio.midev.matchers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ColumnsMatcherTest
{
    @Test
    void namesAreScoredBestFirst()
    {
        assertEquals(ColumnsMatcherScore.EXACT_MATCH, ColumnsMatcher.matchXColumn("LONGITUDE"));
        assertEquals(ColumnsMatcherScore.BEGINNING_MATCH, ColumnsMatcher.matchXColumn("x_coord"));
        assertEquals(ColumnsMatcherScore.END_MATCH, ColumnsMatcher.matchYColumn("site_lat"));
        assertEquals(ColumnsMatcherScore.CONTAINS_MATCH, ColumnsMatcher.matchStyleColumn("my_style_text"));
        // one-letter keys match only whole names, beginnings and ends
        assertEquals(ColumnsMatcherScore.NO_MATCH, ColumnsMatcher.matchXColumn("taxes"));
        assertEquals(ColumnsMatcherScore.NO_MATCH, ColumnsMatcher.matchYColumn("name"));
    }
}
