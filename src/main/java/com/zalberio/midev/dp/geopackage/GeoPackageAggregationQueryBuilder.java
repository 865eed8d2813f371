/*
 * Builds the SQL for an aggregating search on a GeoPackage table. The generic JDBC builder
 * supplies the SELECT, FROM, GROUP BY and ORDER BY text, and the filter translator supplies the
 * WHERE fragment with its bound parameters. GeoPackage-specific steps then adjust the WHERE clause
 * and append paging. One FilterToSQL is shared by this class, the generic builder and the
 * GeoPackage aggregation syntax, so identifier quoting and parameter binding agree across all
 * clauses.
 */
package com.zalberio.midev.dp.geopackage;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.dp.jdbc.FilterToSQL;
import com.zalberio.midev.dp.jdbc.IAggregationQueryBuilder;
import com.zalberio.midev.dp.jdbc.IJDBCTableDefinition;
import com.zalberio.midev.dp.jdbc.IJDBCTableMetadata;
import com.zalberio.midev.dp.jdbc.core.JDBCBoundParameter;
import com.zalberio.midev.dp.jdbc.core.SQLFragment;
import com.zalberio.midev.dp.jdbc.generic.GenericAggregationQueryBuilder;
import com.zalberio.midev.dp.jdbc.generic.GenericFunctionToSQL;
import com.zalberio.midev.dp.jdbc.utils.JdbcDataAccessUtilities;
import com.zalberio.midev.language.aggregation.AggregatingSearch;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.Map;

final class GeoPackageAggregationQueryBuilder implements IAggregationQueryBuilder
{
   private final GenericAggregationQueryBuilder m_baseBuilder;
   private final FilterToSQL m_filterToSQL;

   /**
    * Constructor.
    */
   public GeoPackageAggregationQueryBuilder(final FilterToSQL filterToSQL)
   {
      ArgumentValidator.assertNotNullReference("filterToSQL", filterToSQL);
      m_filterToSQL = filterToSQL;
      // The generic builder gets the GeoPackage syntax, which renders MBR aggregates itself, and a
      // function translator configured with the SUBSTR function name.
      m_baseBuilder = new GenericAggregationQueryBuilder(filterToSQL, new GeoPackageAggregationSyntax(filterToSQL),
                                                         new GenericFunctionToSQL("SUBSTR"));
   }

   public SQLFragment buildQuery(final AggregatingSearch search, final Map<IJDBCTableDefinition, String> tableDefinitions,
                                 final IJDBCTableMetadata tableMetadata, final Map<CursorProperties, Object> cursorProperties)
   {
      String select = m_baseBuilder.constructSelect(search);
      String from = m_baseBuilder.constructFrom(tableDefinitions);
      SQLFragment<JDBCBoundParameter> where = m_filterToSQL.toSQL(search.getFilter(), tableMetadata);
      where = GeoPackageFilterExecutor.modifyWhereClause(where, tableDefinitions);
      String groupBy = m_baseBuilder.constructGroupBy(search, tableMetadata);
      String orderBy = m_baseBuilder.constructOrderBy(search);
      // Null ordering in the generic ORDER BY text is adjusted against the SELECT list, so the
      // SELECT must be built before this step.
      orderBy = JdbcDataAccessUtilities.adjustNulls(select, orderBy);
      SQLFragment query = m_baseBuilder.buildQuery(select, from, where, groupBy, orderBy);
      SQLFragment.Builder finalQuery = new SQLFragment.Builder().append(query);
      // LIMIT/OFFSET text is appended only when the search limit, offset and cursor properties
      // make this a paging query, and GeoPackageUtilities.DEFAULT_LIMIT_FOR_OFFSET is passed along
      // to the paging helper.
      if (GeoPackageUtilities.isPaginationQuery(search.getLimit(), search.getOffset(), cursorProperties))
      {
         JdbcDataAccessUtilities.handleLimitOffsetPagination(cursorProperties, search.getLimit(), search.getOffset(),
                                                             finalQuery, GeoPackageUtilities.DEFAULT_LIMIT_FOR_OFFSET);
      }
      return finalQuery.toSQLFragment();
   }
}
