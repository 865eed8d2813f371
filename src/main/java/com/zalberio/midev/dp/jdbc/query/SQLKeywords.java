/*
 * Holds SQL keyword strings, keyword groups and one regular expression used when building or
 * inspecting query text. The private constructor means the class is used only through its static
 * constants.
 */
package com.zalberio.midev.dp.jdbc.query;

// Non-instantiable holder for SQL keyword constants
@SuppressWarnings("ClassHasNoToStringMethod")
public final class SQLKeywords {

    private SQLKeywords() {
    }

    /**
     * COMMA and EQUAL_TO carry no padding, so any spacing around them must come from the
     * surrounding text.
     */
    public static final String COMMA = ",";
    public static final String EQUAL_TO = "=";

    /**
     * Statement-opening words carry only a trailing space, so SELECT followed by a column list
     * needs no separator. Most keywords below are padded on both sides so they can be joined
     * directly between operands; for example "a" + AND + "b" gives "a AND b".
     */
    public static final String SELECT = "SELECT ";
    public static final String UPDATE = "UPDATE ";
    public static final String DELETE = "DELETE ";
    public static final String SET = " SET ";
    public static final String DISTINCT = " DISTINCT ";
    public static final String TOP = " TOP ";
    public static final String PERCENT = " PERCENT ";
    public static final String AS = " AS ";
    public static final String AND = " AND ";
    public static final String OR = " OR ";
    public static final String BETWEEN = " BETWEEN ";
    public static final String LIMIT = " LIMIT ";
    public static final String OFFSET = " OFFSET ";

    public static final String FROM = " FROM ";
    public static final String JOIN = " JOIN ";
    public static final String ON = " ON ";
    public static final String INNER = " INNER ";
    public static final String OUTER = " OUTER ";
    public static final String CROSS = " CROSS ";
    public static final String LEFT = " LEFT ";
    public static final String RIGHT = " RIGHT ";
    public static final String LOOP = " LOOP ";
    public static final String HASH = " HASH ";
    public static final String MERGE = " MERGE ";
    /**
     * The padded join qualifiers are kept in one array so they can be checked by iterating over
     * it.
     */
    public static final String[] JOIN_QUALIFIERS = {
            INNER, OUTER, CROSS, LEFT, RIGHT, LOOP, HASH, MERGE
    };
    /**
     * This pattern requires at least one character before " JOIN ", at least one between it and "
     * ON ", and one character after " ON ".
     */
    public static final String JOIN_ON_PATTERN = "(.)+( JOIN )(.)+( ON )+(.)";

    public static final String HAVING = " HAVING ";
    public static final String WHERE = " WHERE ";
    public static final String GROUPBY = " GROUP BY ";

    public static final String ORDERBY = " ORDER BY ";
    /**
     * The ordering suffixes have only a leading space because they end an ORDER BY item, so "name"
     * + DESC gives "name DESC".
     */
    public static final String ASC = " ASC";
    public static final String ASCENDING = " ASCENDING";
    public static final String DESC = " DESC";
    public static final String DESCENDING = " DESCENDING";
    public static final String[] ORDERING_KEYWORDS = {
            ASC, ASCENDING, DESC, DESCENDING
    };

    public static final String UNION = " UNION ";
    public static final String FOR = " FOR ";
    public static final String[] EXTENDED_QUERY_KEYWORDS = {
            UNION, FOR
    };

    /**
     * NULLS_LAST is padded on both sides, whereas IS_NULL, like the ordering suffixes, has only a
     * leading space.
     */
    public static final String NULLS_LAST = " NULLS LAST ";
    public static final String OVER = " OVER ";
    public static final String IS_NULL = " IS NULL";
}
