/*
 * Checks the SQL text that OracleAggregationQueryBuilder produces for aggregating searches over a
 * single table "T". sql() wraps a select list in an AggregatingSearch and returns the built
 * statement, so each test only assembles a select list and asserts on the text. One case is a MODE
 * aggregate grouped by an aliased column; the other is a search made only of group columns.
 */
package com.zalberio.midev.dp.jdbc.oracle;

import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.data.DataSourceNamespace;
import com.zalberio.midev.dbms.jdbc.JDBCConnectionProperties;
import com.zalberio.midev.dp.jdbc.AggregationExecutor;
import com.zalberio.midev.dp.jdbc.IJDBCTableDefinition;
import com.zalberio.midev.dp.jdbc.JDBCNamedTableDefinition;
import com.zalberio.midev.dp.jdbc.JDBCSyntaxDefinition;
import com.zalberio.midev.dp.jdbc.core.SyntaxSupport;
import com.zalberio.midev.language.aggregation.AggregatingOperation;
import com.zalberio.midev.language.aggregation.AggregatingSearch;
import com.zalberio.midev.language.aggregation.AggregatingSelectList;

import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class OracleAggregationQueryBuilderTest
{
    /**
     * An empty alias keyword is given to the syntax definition, so aliases follow their expression
     * with no AS, as in the expected "\"G\"  G_ALIAS".
     */
    private static final OracleFilterToSQL TO_SQL = new OracleFilterToSQL(new SyntaxSupport(
            new JDBCConnectionProperties(false, "u", ".", "\"", "Oracle", "19", false, null),
            JDBCSyntaxDefinition.getInstance("<>", false, "")));

    private static final OracleAggregationQueryBuilder BUILDER = new OracleAggregationQueryBuilder(TO_SQL);

    /** The table "T". */
    private static Map<IJDBCTableDefinition, String> table()
    {
        // The map's only key describes table "T" with empty namespace parts and wires in the
        // Oracle filter executor and an aggregation executor; its value is null.
        return Collections.singletonMap(new JDBCNamedTableDefinition(OracleDataProvider.getInstance(),
                new DataSourceEntityDescription(new DataSourceNamespace(null, null), "T", "TABLE"), null, TO_SQL,
                new OracleFilterExecutor(TO_SQL), new AggregationExecutor(BUILDER)), null);
    }

    /**
     * Builds the query for the given select list against table() and returns only its SQL text.
     */
    private static String sql(final AggregatingSelectList select)
    {
        return BUILDER.buildQuery(new AggregatingSearch(select), table(), null, null).getSQL();
    }

    /** The alias of a group column names it in the outer select only; the inner queries group and join by the column. */
    @Test
    void modeGroupedByAnAliasedColumnUsesTheAliasOnce()
    {
        final AggregatingSelectList select = new AggregatingSelectList();
        // MODE of column V with the alias M is the value the outer query selects.
        select.add("V", "M", AggregatingOperation.MODE);
        select.add("G", "G_ALIAS", AggregatingOperation.GROUP_BY);
        final String sql = sql(select);

        // The outer query selects only "M", and the alias G_ALIAS is attached to the group column
        // inside the first inner query, taken from the pseudo table PSEUDO_TBL4.
        assertTrue(sql.startsWith("SELECT \"M\" FROM (SELECT PSEUDO_TBL4.\"G\"  G_ALIAS,"), sql);
        // Splitting with limit -1 keeps trailing empty strings, so the number of pieces minus one
        // counts every G_ALIAS, which must be exactly one. The SQL is passed as the message so a
        // failure shows the whole statement.
        assertEquals(1, sql.split("G_ALIAS", -1).length - 1, sql);
    }

    /** A search of group columns alone selects them. */
    @Test
    void groupColumnsAloneAreSelected()
    {
        final AggregatingSelectList select = new AggregatingSelectList();
        select.add("G", AggregatingOperation.GROUP_BY);

        // With no aggregate, the query is a plain grouped select straight from "T"; the double
        // space after GROUP BY is part of the exact expected text.
        assertEquals("SELECT \"G\" FROM \"T\" GROUP BY  \"G\"", sql(select));
    }
}
