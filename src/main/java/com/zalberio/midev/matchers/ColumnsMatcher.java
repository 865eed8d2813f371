/*
 * Rates how well one column name fits a fixed list of keys for X, Y or style columns. The three
 * public methods differ only in the list they hand to the shared match routine. That routine keeps
 * the best ColumnsMatcherScore found over all keys, starting from NO_MATCH.
 */
package com.zalberio.midev.matchers;

import java.util.List;
import java.util.Locale;

/**
 * Scores column names as likely X (longitude, easting), Y (latitude, northing) or style columns,
 * ignoring case. One-letter keys (x, y) count only as the whole name, its beginning or its end.
 */
public final class ColumnsMatcher {

    private static final List<String> X_KEYS = List.of("x", "lon", "long", "longitude", "easting");
    private static final List<String> Y_KEYS = List.of("y", "lat", "latitude", "northing");
    private static final List<String> STYLE_KEYS = List.of("style", "mi_style");

    private ColumnsMatcher() {
    }

    public static ColumnsMatcherScore matchXColumn(String columnName) {
        return match(columnName, X_KEYS);
    }

    public static ColumnsMatcherScore matchYColumn(String columnName) {
        return match(columnName, Y_KEYS);
    }

    public static ColumnsMatcherScore matchStyleColumn(String columnName) {
        return match(columnName, STYLE_KEYS);
    }

    private static ColumnsMatcherScore match(String columnName, List<String> keys) {
        ColumnsMatcherScore best = ColumnsMatcherScore.NO_MATCH;
        if (columnName == null) {
            return best;
        }
        // Locale.ROOT makes lowercasing independent of the default locale, so a name such as "LAT"
        // still equals the key "lat".
        String name = columnName.toLowerCase(Locale.ROOT);
        // For "longitude", the keys "lon" and "long" give BEGINNING_MATCH and "longitude" gives
        // EXACT_MATCH, so EXACT_MATCH wins. For "maxval", only "x" occurs inside the name, and a
        // one-letter key is skipped, so NO_MATCH stays.
        for (String key : keys) {
            ColumnsMatcherScore score;
            if (name.equals(key)) {
                score = ColumnsMatcherScore.EXACT_MATCH;
            } else if (name.startsWith(key)) {
                score = ColumnsMatcherScore.BEGINNING_MATCH;
            } else if (name.endsWith(key)) {
                score = ColumnsMatcherScore.END_MATCH;
            } else if (key.length() > 1 && name.contains(key)) {
                score = ColumnsMatcherScore.CONTAINS_MATCH;
            } else {
                continue;
            }
            // The constants are declared best first, so a lower ordinal is a better score. A tie
            // keeps the result of the earlier key.
            if (score.compareTo(best) < 0) {
                best = score;
            }
        }
        return best;
    }
}
