package com.zalberio.midev.dp.jdbc.sqlserver;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.PageInfo;
import com.zalberio.midev.dp.jdbc.core.JDBCBoundParameter;
import com.zalberio.midev.dp.jdbc.core.SQLFragment;
import com.zalberio.midev.dp.jdbc.utils.JdbcDataAccessUtilities;
import com.zalberio.midev.util.OrderByDirection;

import java.util.Map;

/**
 * Pagination uses ROW_NUMBER in a derived table instead of OFFSET/FETCH; row numbers start at 1.
 */
final class SQLServerPaginationQueryBuilder {
    private static final String PSEUDO_COLUMN_NAME = "PSEUDO_COLUMN";
    private static final String PSEUDO_TABLE_NAME = "PSEUDO_TABLE";
    private static final String ROW_NUMBER = " ROW_NUMBER() "; // padded with spaces to separate it from adjacent keywords.
    
    private SQLServerPaginationQueryBuilder() {}

    static SQLFragment<JDBCBoundParameter> buildQuery(String select, SQLFragment<JDBCBoundParameter> query, String orderBy, Map<CursorProperties, Object> cursorProperties, Integer limit, Integer offset) {
        // The outer select must use bare aliases, because the table prefixes are not visible
        // outside the derived table.
        String outerSelectQuery = JdbcDataAccessUtilities.stripTableNameAndUseAlias(select);
        return applyPaginationLimitAndOffset(query, cursorProperties, limit, offset, outerSelectQuery, OrderByDirection.ASCENDING); 
    }
    
    /**
     * Return a query that can select upto limit number of records with offset records to be skipped
     * @param select list of comma separated columns/functions to be projected. Must already have column names prefixed with table name.
     * @param from table or join between how many ever tables
     * @param orderBy the attribute(s) and direction to order by; required for pagination and clean way to order results without pagination.
     * @param groupBy may be null if no group by clause.
     * @param direction used to order by the synthetic column that provides the context that lets us use offset and limit.
     * @param whereClause optional whereClause.
     * @param cursorProperties to determine if pagination is required.
     * @param limit to cut off the query; can be null.
     * @param offset ignore these number of records.
     * @return SQLFragment that can be used to execute a select query.
     */
    static SQLFragment<JDBCBoundParameter> buildQuery(final String select, final String from, String orderBy, final String groupBy, final OrderByDirection direction, final SQLFragment<JDBCBoundParameter> whereClause, Map<CursorProperties, Object> cursorProperties, Integer limit, Integer offset) {
        String outerSelectQuery = JdbcDataAccessUtilities.stripTableNameAndUseAlias(select);
        final SQLFragment<JDBCBoundParameter> query  = createInnerQuery(select, from, orderBy, groupBy, whereClause);
        return applyPaginationLimitAndOffset(query, cursorProperties, limit, offset, outerSelectQuery, direction); 
    }

    private static SQLFragment<JDBCBoundParameter> applyPaginationLimitAndOffset(SQLFragment<JDBCBoundParameter> query, Map<CursorProperties, Object> cursorProperties, Integer limit, Integer offset, String outerSelectQuery, OrderByDirection direction) {
        final PageInfo pageInfo = PageInfo.getPageInfo(cursorProperties);
        if (pageInfo == null) { // no 'between' pagination required.
            // Without page info, only the caller's limit and offset apply; both may be null, which
            // gives an unbounded range.
            return applyLimitAndOffset(limit, offset, query, outerSelectQuery);
        } else if (limit == null && offset == null){
            // paginate with the pageInfo record counters.
            limit =  pageInfo.getRecordsPerPage();
            // Page info stands in for limit and offset only when the caller supplied neither of
            // them.
            offset = pageInfo.getStartIndex();
            return applyLimitAndOffset(limit, offset, query, outerSelectQuery);
        }
        
        // paginate with supplied limit and offset and then between page boundaries.
        return applyPageInfo(limit, offset, pageInfo, query, outerSelectQuery, direction);
    }

    /**
     * Generate an inner query that projects the requested columns and also adds a column for row number.
     * @param select which columns should be projected.
     * @param from which tables and/or joins to project on.
     * @param orderBy ordering applied before synthetic row number column is added.
     * @param groupBy grouping rules for aggregates.
     * @param whereClause optional filter over the features.
     * @return a query that has a column for row order.
     */
    private static SQLFragment<JDBCBoundParameter> createInnerQuery(final String select, final String from, String orderBy, final String groupBy, final SQLFragment<JDBCBoundParameter> whereClause) {
        SQLFragment.Builder<JDBCBoundParameter> builder = new SQLFragment.Builder<JDBCBoundParameter>();
        // ROW_NUMBER is computed after filtering, so its order must match the caller's orderBy for
        // page boundaries to be stable.
        builder.append("SELECT ").append(select).append(',').append(ROW_NUMBER)
        .append(" OVER ")
        .append('(').append(" ORDER BY ").append(orderBy).append(')')
        .append(" AS ").append(PSEUDO_COLUMN_NAME).append(" FROM ").append(from);
        if (whereClause != null) {
            builder.append(" WHERE ").append(whereClause);
        }
        if (groupBy != null) {
            builder.append(" GROUP BY ").append(groupBy);
        }
        return builder.toSQLFragment();
    }

    private static SQLFragment<JDBCBoundParameter> applyPageInfo(Integer limit, Integer offset, PageInfo pageInfo, SQLFragment<JDBCBoundParameter> innerQuery, String outerSelectClause, OrderByDirection direction) {
        // create inner view which applies the limit and an offset.
        final String innerViewSelectClause = new StringBuilder()
        .append(outerSelectClause).append(',').append(ROW_NUMBER)
        .append(" OVER ").append('(').append(" ORDER BY ").append(PSEUDO_COLUMN_NAME).append(' ').append(direction).append(')')
        .append(" AS ").append(PSEUDO_COLUMN_NAME).toString();
        SQLFragment<JDBCBoundParameter> innerView = applyLimitAndOffset(limit, offset, innerQuery, innerViewSelectClause);
        
        // apply page limit and offset over inner view.
        offset = pageInfo.getStartIndex();
        limit = pageInfo.getRecordsPerPage();
        return applyLimitAndOffset(limit, offset, innerView, outerSelectClause);
    }

    private static SQLFragment<JDBCBoundParameter> applyLimitAndOffset(Integer limit, Integer offset, SQLFragment<JDBCBoundParameter> innerQuery, String selectClause) {
        SQLFragment.Builder<JDBCBoundParameter> result = new SQLFragment.Builder<JDBCBoundParameter>();
        result.append("SELECT ").append(selectClause).append(" FROM ")
        .append('(').append(innerQuery).append(") AS ").append(PSEUDO_TABLE_NAME)
        .append(" WHERE ").append(PSEUDO_COLUMN_NAME);
        
        // A zero-based offset becomes one-based row numbers. Example: offset 20 with limit 10
        // gives BETWEEN 21 AND 30.
        if (limit != null && offset != null) {
            result.append(" BETWEEN ")
            .append(offset + 1)
            .append(" AND ")
            .append(limit + offset);
        } else if (limit != null) {
            result.append("<=").append(limit.intValue());
        } else if (offset != null){
            result.append(">=").append(offset.intValue() + 1);
        } else {
            // If neither limit nor offset is set, every row is selected, since row numbers start
            // at 1.
            result.append(">=").append(1);
        }
        return result.toSQLFragment();
    }
}
