/*
 * Builds and runs Oracle SELECT statements for filtered reads, adding Oracle nearest-neighbour
 * distance handling and paging. The NearestFilter overload turns the filter into a where fragment
 * and picks an ORDER BY. It hands off to the parent FilterExecutor.execute when there is no
 * paging, limit, offset or extra nearest column. Otherwise it builds the query itself, much like
 * the overriding execute does for a plain where fragment. Both paths share applyFilterClauses and
 * let OraclePaginationQueryBuilder wrap the query before JDBCUtilities runs it.
 */
package com.zalberio.midev.dp.jdbc.oracle;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.data.PageInfo;
import com.zalberio.midev.dp.jdbc.FilterExecutor;
import com.zalberio.midev.dp.jdbc.FilterToSQL;
import com.zalberio.midev.dp.jdbc.IJDBCTableDefinition;
import com.zalberio.midev.dp.jdbc.core.JDBCBoundParameter;
import com.zalberio.midev.dp.jdbc.core.JDBCUtilities;
import com.zalberio.midev.dp.jdbc.core.SQLFragment;
import com.zalberio.midev.language.filter.NearestFilter;
import com.zalberio.midev.language.filter.SelectList;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.OrderByDirection;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Map;

/**
 * Oracle-specific filter executor, which needs additional traits (e.g. handling
 * pagination)
 */
final class OracleFilterExecutor
        extends FilterExecutor
{
        /**
         * Oracle-specific function for distance measurement.
         */
        private static final String SDO_NN_DISTANCE = "MDSYS.SDO_NN_DISTANCE(1)";
        OracleFilterExecutor(FilterToSQL filterToSQL)
        {
                super(filterToSQL);
        }
        
        public ResultSet execute(Connection connection, Map<IJDBCTableDefinition, String> tableDefinitions, ITableMetadata tablemetadata, SelectList selectList, 
                NearestFilter filter, String orderBy, OrderByDirection direction, Map<CursorProperties, Object> cursorProperties, Integer limit, Integer offset)
        {
                // The where fragment is built first so both the default path and the paged path
                // use the same bound parameters.
                SQLFragment<JDBCBoundParameter> whereClauseFragment = m_filterToSql.toSQL(filter, tablemetadata);
                
                // A caller-supplied column is combined with the select list and direction; without
                // one, rows are ordered by nearest-neighbour distance, so nearest results come
                // first.
                if ( orderBy != null )
                {
                        orderBy = constructOrderBy(selectList, orderBy, direction);
                }
                else
                {
                    // No direction is applied to this fallback, so it sorts in the database
                    // default ascending order, closest first.
                    orderBy = SDO_NN_DISTANCE;
                }
                
                PageInfo pageInfo = PageInfo.getPageInfo(cursorProperties);
                // Only when every paging input and every extra nearest column is absent is the
                // plain parent query enough; any one of them, such as limit 10 alone, forces the
                // custom path below.
                if ( pageInfo == null && limit == null && offset == null &&
                        filter.getDistanceColumnName() == null &&
                        filter.getTablePointColumnName() == null && filter.getGeometryPointColumnName() == null )
                {
                        //execute default implementation if there is no pagination, limit or offset and
                        //none of distance column name, table point column name or geometry point column name is specified.
                        return super.execute(connection, tableDefinitions, tablemetadata, selectList, whereClauseFragment,
                                        orderBy, direction, cursorProperties, limit, offset);
                }
                
                String innerSelect = m_filterToSql.toString(selectList, tablemetadata);
                
                // The distance is exposed as an extra select item, for example a distance column
                // named DIST becomes ", MDSYS.SDO_NN_DISTANCE(1) AS <quoted DIST>".
                if (filter.getDistanceColumnName() != null)
                {
                        String distanceColumn = m_filterToSql.quoteIdentifier(filter.getDistanceColumnName());
                        // In Oracle, SDO_NN_DISTANCE(1) only has a value alongside an SDO_NN
                        // operator tagged 1, so the where fragment from toSQL must carry that tag.
                        innerSelect = innerSelect + "," + SDO_NN_DISTANCE + " AS " + distanceColumn;
                }
                
                // When point columns are requested, the geometry attribute must be in the result;
                // it is appended only if the select list lacks it, which avoids selecting it
                // twice.
                if ((filter.getTablePointColumnName() != null || filter.getGeometryPointColumnName() != null) &&
                        !selectList.contains(filter.getGeometryAttributeName()))
                {
                        String geometryColumn = m_filterToSql.quoteIdentifier(filter.getGeometryAttributeName());
                        innerSelect = innerSelect + "," + geometryColumn;
                }
                
                String from = buildFromClause(tableDefinitions);
                SQLFragment.Builder<JDBCBoundParameter> sbQuery = new SQLFragment.Builder<JDBCBoundParameter>();
                sbQuery.append("SELECT ").append(innerSelect).append(
                        " FROM ").append(from);
                
                applyFilterClauses(sbQuery, whereClauseFragment, orderBy);
                
                // The assembled query and its select text go to OraclePaginationQueryBuilder,
                // which applies cursor paging, limit and offset.
                SQLFragment<JDBCBoundParameter> query = OraclePaginationQueryBuilder.buildQuery(sbQuery.toSQLFragment(), innerSelect, cursorProperties, limit, offset);
                return JDBCUtilities.executeSelect(connection, query, false);
        }
        
        /**
         * Always routes through OraclePaginationQueryBuilder, so paging, limit and offset are
         * handled the same way as on the nearest-filter path.
         */
        @Override
        public ResultSet execute(Connection connection, Map<IJDBCTableDefinition, String> tableDefinitions, 
                ITableMetadata tableMetadata, SelectList selectList, SQLFragment<JDBCBoundParameter> whereClause,
                String orderBy, OrderByDirection direction, Map<CursorProperties, Object> cursorProperties, Integer limit, Integer offset)
        {
                // tableMetadata, whereClause and orderBy are not validated here; whereClause and
                // orderBy may be null and simply drop their clause.
                ArgumentValidator.assertNotNullReference("connection", connection);
                ArgumentValidator.assertNotEmpty("tableDefinitions", tableDefinitions);
                ArgumentValidator.assertNotNullReference("selectList", selectList);
                
                String from = buildFromClause(tableDefinitions);
                String select = m_filterToSql.toString(selectList, tableMetadata);
                // Unlike the NearestFilter overload, a null orderBy gets no distance default; the
                // result is whatever constructOrderBy returns.
                orderBy = constructOrderBy(selectList, orderBy, direction);
                
                SQLFragment.Builder<JDBCBoundParameter> queryBuilder = new SQLFragment.Builder<JDBCBoundParameter>();
                queryBuilder.append("SELECT ").append(select).append(" FROM ").append(from);
                
                applyFilterClauses(queryBuilder, whereClause, orderBy);
                
                SQLFragment<JDBCBoundParameter> query = OraclePaginationQueryBuilder.buildQuery(queryBuilder.toSQLFragment(), select, cursorProperties, limit, offset);
                
                return JDBCUtilities.executeSelect(connection, query, false);
        }
        
        /**
         * Apply where and orderBy to the query
         * @param query query to apply where clause and order by to
         * @param whereClause where clause to apply to the query
         * @param orderBy order by instruction of the query
         */
        private void applyFilterClauses(SQLFragment.Builder<JDBCBoundParameter> query,
                SQLFragment<JDBCBoundParameter> whereClause, String orderBy)
        {
                // WHERE must be appended before ORDER BY to form valid SQL, so this order of steps
                // is fixed.
                if ( whereClause != null )
                {
                        query.append(" WHERE ").append(whereClause);
                }
                if ( orderBy != null )
                {
                        query.append(" ORDER BY ").append(orderBy);
                }
        }
}
