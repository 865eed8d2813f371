/*
 * Builds the Oracle SQL for an aggregating search. The public buildQuery upper-cases the
 * table-definition map and adds aliases when the query is paged. Searches with a split operation
 * then go through buildAggregationOperationQuery; all others go through the private buildQuery,
 * which writes MEDIAN and SDO_AGGR_MBR itself and leaves other operations to the generic builder.
 * A paged query is finally wrapped by OraclePaginationQueryBuilder, using the column list cut out
 * of the generated SELECT. The mode and same builders share the filter converter and the generic
 * builder created in the constructor.
 */
package com.zalberio.midev.dp.jdbc.oracle;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.dp.jdbc.IAggregationQueryBuilder;
import com.zalberio.midev.dp.jdbc.IJDBCTableDefinition;
import com.zalberio.midev.dp.jdbc.IJDBCTableMetadata;
import com.zalberio.midev.dp.jdbc.core.JDBCBoundParameter;
import com.zalberio.midev.dp.jdbc.core.SQLFragment;
import com.zalberio.midev.dp.jdbc.generic.GenericAggregationQueryBuilder;
import com.zalberio.midev.dp.jdbc.generic.GenericAggregationSyntax;
import com.zalberio.midev.dp.jdbc.generic.GenericFunctionToSQL;
import com.zalberio.midev.dp.jdbc.utils.JdbcDataAccessUtilities;
import com.zalberio.midev.language.aggregation.AggregatingOperation;
import com.zalberio.midev.language.aggregation.AggregatingQueryAttribute;
import com.zalberio.midev.language.aggregation.AggregatingSearch;
import com.zalberio.midev.language.aggregation.AggregatingSelectList;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.Map;

/**
 * Aggregation query builder for Oracle.
 *
 */
public final class OracleAggregationQueryBuilder implements IAggregationQueryBuilder
{
   private final GenericAggregationQueryBuilder m_aggregationQueryBuilder;
   private final OracleModeAggregationQueryBuilder m_modeAggregationBuilder;
   private final OracleSameAggregationQueryBuilder m_sameAggregationBuilder;
   private final OracleFilterToSQL m_filterToSql;

   public OracleAggregationQueryBuilder(OracleFilterToSQL filterToSql)
   {
      ArgumentValidator.assertNotNullReference("filterToSql", filterToSql);
      // SUBSTR is the Oracle substring function handed to the generic function converter.
      m_aggregationQueryBuilder = new GenericAggregationQueryBuilder(filterToSql, new GenericAggregationSyntax(filterToSql), new GenericFunctionToSQL("SUBSTR"));
      // Both special builders take the generic builder assigned just above, so that assignment
      // must come first.
      m_modeAggregationBuilder = new OracleModeAggregationQueryBuilder(filterToSql, m_aggregationQueryBuilder);
      m_sameAggregationBuilder = new OracleSameAggregationQueryBuilder(filterToSql, m_aggregationQueryBuilder);
      m_filterToSql = filterToSql;
   }

   public SQLFragment<JDBCBoundParameter> buildQuery(AggregatingSearch search, Map<IJDBCTableDefinition, String> tableDefinitions, IJDBCTableMetadata tableMetadata, Map<CursorProperties, Object> cursorProperties)
   {
      SQLFragment<JDBCBoundParameter> query;
      tableDefinitions = JdbcDataAccessUtilities.toUpper(tableDefinitions);

      // A paged search is replaced here by an aliased copy, so every later step, including the
      // split check and the limit and offset read below, uses the aliased search.
      if ( isPaginationQuery(search, cursorProperties) )
      {
         search = JdbcDataAccessUtilities.createAggregatingSearchWithAliases( search );
      }

      if( OracleAggregatingSearchSplitter.isSplitSearch(search))
      {
         query = buildAggregationOperationQuery(search, tableDefinitions, tableMetadata, cursorProperties); // MODE, SAME, MBR...
      }
      else
      {
         query = buildQuery(search, tableDefinitions, tableMetadata); // MEDIAN, GROUP BY...
      }
      // The text between "SELECT " and the first " FROM " becomes the column list for the
      // pagination wrapper; for example, "SELECT SUM(X) AS T FROM ..." gives "SUM(X) AS T". The
      // generated SQL must contain " FROM ", otherwise indexOf returns -1 and substring throws.
      if (isPaginationQuery(search, cursorProperties))
      {
         String select = query.getSQL();
         select = select.substring(0, select.indexOf(" FROM ")).replace("SELECT ", "");
         query = OraclePaginationQueryBuilder.buildQuery(query, select, cursorProperties, search.getLimit(), search.getOffset());
      }
      return query;
   }

   /**
    * Writes the comma-separated select expressions for each attribute and passes them, with the
    * search, to createSqlFragment of the generic builder, which produces the final fragment.
    * GROUP_BY attributes add no expression here.
    */
   private SQLFragment<JDBCBoundParameter> buildQuery(AggregatingSearch search, Map<IJDBCTableDefinition, String> tableDefinitions, IJDBCTableMetadata tableMetadata)
   {
      StringBuilder queryBuilder = new StringBuilder();

      for(AggregatingQueryAttribute aggregatingAttribute : search.getSelectList())
      {
         switch(aggregatingAttribute.getAggregatingOperation())
         {
            case GROUP_BY:
               break;
            // Example: MEDIAN on POP with alias M gives MEDIAN(quoted POP), then the alias term
            // and quoted M, then a comma.
            case MEDIAN:
               queryBuilder.append("MEDIAN(").append(m_filterToSql.quoteIdentifier(aggregatingAttribute.getAttributeName())).append(')');
               if ( aggregatingAttribute.getAlias() != null )
               {
                  queryBuilder.append(' ').append(m_filterToSql.getAliasTerm()).append(' ').append(m_filterToSql.quoteIdentifier(aggregatingAttribute.getAlias()));
               }
               queryBuilder.append(",");
               break;
           // SDO_AGGR_MBR is the Oracle Spatial aggregate returning the bounding rectangle of all
           // geometries in the group.
           case MBR:
              queryBuilder.append("SDO_AGGR_MBR(").append(m_filterToSql.quoteIdentifier(aggregatingAttribute.getAttributeName())).append(')');
              if ( aggregatingAttribute.getAlias() != null )
              {
                 queryBuilder.append(' ').append(m_filterToSql.getAliasTerm()).append(' ').append(m_filterToSql.quoteIdentifier(aggregatingAttribute.getAlias()));
              }
              queryBuilder.append(",");
              break;
            default:
               queryBuilder.append(m_aggregationQueryBuilder.toString(aggregatingAttribute));
               queryBuilder.append(",");
               break;
         }
      }
      // Removes the trailing comma. With an empty select list, or only GROUP_BY attributes, the
      // length is 0 and there is no comma to remove; the group columns are then selected, so that
      // the query stays well formed.
      if (queryBuilder.length() > 0)
      {
         queryBuilder.setLength(queryBuilder.length() - 1);
      }
      else
      {
         final String groupBy = m_aggregationQueryBuilder.constructGroupBy(search, tableMetadata);
         // If the generic builder gives no group-by text, the select list stays empty.
         if (groupBy != null)
         {
            queryBuilder.append(groupBy.trim());
         }
      }
      return m_aggregationQueryBuilder.createSqlFragment(search, tableDefinitions, tableMetadata, queryBuilder.toString());
   }

   /**
    * Builds the query for the first aggregation operation in the select list
    * that is not GROUP_BY.
    */
   private SQLFragment<JDBCBoundParameter> buildAggregationOperationQuery(AggregatingSearch search, Map<IJDBCTableDefinition, String> tableDefinition, IJDBCTableMetadata tableMetadata, Map<CursorProperties, Object> cursorProperties)
   {
      AggregatingSelectList selectList = search.getSelectList();

      AggregatingOperation aggregatingOperation = null;

      for (AggregatingQueryAttribute queryAttribute : selectList)
      {
         if ( queryAttribute.getAggregatingOperation() != AggregatingOperation.GROUP_BY )
         {
            aggregatingOperation = queryAttribute.getAggregatingOperation();
            break;
         }
      }

      // Only the first non-GROUP_BY operation picks the builder. MBR reuses the plain builder
      // above, and MAJORITY or any other operation ends in UnsupportedOperationException naming
      // it.
      switch ( aggregatingOperation )
      {
         case MBR:
            return buildQuery(search, tableDefinition, tableMetadata);
         case MODE:
            return m_modeAggregationBuilder.buildQuery(search, tableDefinition, tableMetadata, cursorProperties);
         case SAME:
            return m_sameAggregationBuilder.buildQuery(search, tableDefinition, tableMetadata, cursorProperties);
         default:
            throw new UnsupportedOperationException(aggregatingOperation == null ? "null" : aggregatingOperation.name());
      }
   }

   /**
    * A search counts as paged when it has a limit or an offset, or when the cursor properties
    * contain the PAGEABLE key, whatever value it holds.
    */
   private boolean isPaginationQuery(AggregatingSearch search, Map<CursorProperties, Object> cursorProperties)
   {
      return search.getLimit() != null  || search.getOffset() != null || (cursorProperties !=null && cursorProperties.containsKey(CursorProperties.PAGEABLE) == true);
   }
}
