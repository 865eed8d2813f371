/*
 * Checks the SQL that the SQL Server aggregation query builder writes for a grouped count over
 * dbo.T when the cursor is asked to be pageable. It is built offline from fixed connection
 * properties, with no database.
 */
package com.zalberio.midev.dp.jdbc.sqlserver;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.data.DataSourceNamespace;
import com.zalberio.midev.dbms.jdbc.JDBCConnectionProperties;
import com.zalberio.midev.dp.jdbc.AggregationExecutor;
import com.zalberio.midev.dp.jdbc.JDBCNamedTableDefinition;
import com.zalberio.midev.dp.jdbc.JDBCSyntaxDefinition;
import com.zalberio.midev.dp.jdbc.core.SyntaxSupport;
import com.zalberio.midev.language.aggregation.AggregatingOperation;
import com.zalberio.midev.language.aggregation.AggregatingSearch;
import com.zalberio.midev.language.aggregation.AggregatingSelectList;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class SQLServerAggregationQueryBuilderTest
{
    private static final SQLServerFilterToSQL TO_SQL = new SQLServerFilterToSQL(new SyntaxSupport(
            new JDBCConnectionProperties(false, "u", ".", "\"", "Microsoft SQL Server", "15", false, null),
            JDBCSyntaxDefinition.getInstance("<>", false, "AS")));

    private static final SQLServerAggregationQueryBuilder BUILDER = new SQLServerAggregationQueryBuilder(TO_SQL);

    /** A pageable search with no page, limit or offset keeps every row: row numbers start at 1. */
    @Test
    void pageableSearchWithoutLimitOrOffsetKeepsEveryRow()
    {
        // Selects G, groups by G and counts all rows as N.
        final AggregatingSelectList select = new AggregatingSelectList();
        select.add("G", AggregatingOperation.NONE);
        select.add("G", AggregatingOperation.GROUP_BY);
        select.add("*", "N", AggregatingOperation.COUNT_ALL);
        final JDBCNamedTableDefinition table = new JDBCNamedTableDefinition(SQLServerDataProvider.getInstance(),
                new DataSourceEntityDescription(new DataSourceNamespace(null, "dbo"), "T", "TABLE"), null, TO_SQL,
                new SQLServerFilterExecutor(TO_SQL), new AggregationExecutor(BUILDER));

        // With PAGEABLE set and no paging arguments, the builder still wraps the query in a
        // row-numbered select. A lower bound of 1 lets every row through.
        final String sql = BUILDER.buildQuery(new AggregatingSearch(select), Collections.singletonMap(table, null), null,
                Collections.singletonMap(CursorProperties.PAGEABLE, Boolean.TRUE)).getSQL();

        assertTrue(sql.endsWith(" WHERE PSEUDO_COLUMN>=1"), sql);
    }
}
