/*
 * Builds and runs SQL Server SELECT statements for filter searches and nearest searches. If no
 * geometry column of the table is flagged as SQL Server 2008, the select list is first expanded
 * through the filter converter, so geometry columns are read through their WKB form. A search with
 * no limit, offset or page goes to the superclass unchanged. Otherwise the select, from and order
 * parts are handed to SQLServerPaginationQueryBuilder. Nearest searches put a TOP query ordered by
 * distance in a derived table, which the outer query selects from, orders and, for paging, numbers
 * with ROW_NUMBER().
 */
package com.zalberio.midev.dp.jdbc.sqlserver;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.data.PageInfo;
import com.zalberio.midev.dp.jdbc.FilterExecutor;
import com.zalberio.midev.dp.jdbc.FilterToSQL;
import com.zalberio.midev.dp.jdbc.IJDBCTableDefinition;
import com.zalberio.midev.dp.jdbc.core.JDBCBoundParameter;
import com.zalberio.midev.dp.jdbc.core.JDBCUtilities;
import com.zalberio.midev.dp.jdbc.core.SQLFragment;
import com.zalberio.midev.dp.jdbc.utils.JdbcDataAccessUtilities;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.language.filter.NearestFilter;
import com.zalberio.midev.language.filter.SelectList;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.OrderByDirection;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Map;

/**
 * Runs filter searches on SQL Server: geometry columns are read as WKB (except from SQL Server 2008,
 * whose native format is read), and limit, offset and pages go through ROW_NUMBER(); a search
 * without them is the plain select.
 */
final class SQLServerFilterExecutor extends FilterExecutor
{
    /** Name of the distance in a nearest search's inner query when the filter names no distance column. */
    private static final String NEAREST_DISTANCE = "NEAREST_DISTANCE";

    /**
     * The converter must be a SQLServerFilterToSQL, because the nearest search casts m_filterToSql
     * to that type.
     */
    SQLServerFilterExecutor(final FilterToSQL filterToSQL)
    {
        super(filterToSQL);
    }

    @Override
    public ResultSet execute(final Connection connection, final Map<IJDBCTableDefinition, String> tableDefinitions,
                             final ITableMetadata tableMetadata, SelectList selectList,
                             final SQLFragment<JDBCBoundParameter> whereClause, final String orderBy,
                             final OrderByDirection orderByDirection, final Map<CursorProperties, Object> cursorProperties,
                             final Integer limit, final Integer offset)
    {
        // Connection, table map and select list are checked before use. tableMetadata may be null
        // on this path, and is then skipped when deciding on WKB reading.
        ArgumentValidator.assertNotNullReference("connection", connection);
        ArgumentValidator.assertNotEmpty("tableDefinitions", tableDefinitions);
        ArgumentValidator.assertNotNullReference("selectList", selectList);

        if (tableMetadata != null && readsWKB(tableMetadata))
        {
            selectList = JdbcDataAccessUtilities.expandSelectList(selectList, tableMetadata, m_filterToSql);
        }
        // The superclass builds the plain select only when limit, offset and page info are all
        // absent. Its limit and offset are passed as null because both are already known to be
        // null.
        if (limit == null && offset == null && PageInfo.getPageInfo(cursorProperties) == null)
        {
            return super.execute(connection, tableDefinitions, tableMetadata, selectList, whereClause, orderBy,
                    orderByDirection, cursorProperties, null, null);
        }
        final String select = m_filterToSql.toString(selectList, tableMetadata);
        final String from = buildFromClause(tableDefinitions);
        final String order = constructOrderBy(selectList, orderBy, orderByDirection);
        // With no direction given, the pagination query uses ascending order.
        final OrderByDirection direction = orderByDirection == null ? OrderByDirection.ASCENDING : orderByDirection;
        final SQLFragment<JDBCBoundParameter> query = SQLServerPaginationQueryBuilder.buildQuery(select, from, order, null,
                direction, whereClause, cursorProperties, limit, offset);
        return JDBCUtilities.executeSelect(connection, query, false);
    }

    /**
     * A nearest search: the inner query keeps the filter's number of candidates, nearest first
     * (SELECT TOP (?) ... ORDER BY geom.STDistance(...)), with their distance in the filter's
     * returned unit (meters if none); the outer query gives the distance column the filter names,
     * orders by the caller's order (else by distance) and applies limit, offset and pages.
     */
    @Override
    public ResultSet execute(final Connection connection, final Map<IJDBCTableDefinition, String> tableDefinitions,
                             final ITableMetadata tableMetadata, SelectList selectList, final NearestFilter filter,
                             final String orderBy, final OrderByDirection orderByDirection,
                             final Map<CursorProperties, Object> cursorProperties, final Integer limit, final Integer offset)
    {
        // This path reads the metadata with no null check, so a nearest search needs table
        // metadata.
        if (readsWKB(tableMetadata))
        {
            selectList = JdbcDataAccessUtilities.expandSelectList(selectList, tableMetadata, m_filterToSql);
        }
        final SQLServerFilterToSQL filterToSql = (SQLServerFilterToSQL) m_filterToSql;
        // The STDistance expression is built once and used both for the distance column and for
        // the inner ORDER BY, so candidates are ranked by the same value they report.
        final SQLFragment<JDBCBoundParameter> distance = filterToSql.toDistanceSQL(filter, tableMetadata);
        final LinearUnit unit = filter.getReturnedDistanceUnit() == null ? LinearUnit.METER : filter.getReturnedDistanceUnit();
        final String distanceAlias = m_filterToSql.quoteIdentifier(
                filter.getDistanceColumnName() == null ? NEAREST_DISTANCE : filter.getDistanceColumnName(), true);
        // In the inner query, TOP binds the candidate count as a parameter. The raw distance is
        // multiplied by the factor LinearUnit.convert gives for one unit between the column's unit
        // and the returned unit, so the alias carries the returned unit. With no returned unit and
        // a meter column, that factor converts meters to meters. The WHERE clause is the nearest
        // filter's own SQL, and rows are ordered by raw distance before TOP keeps the first
        // candidates.
        final SQLFragment<JDBCBoundParameter> nearest = new SQLFragment.Builder<JDBCBoundParameter>()
                .append("(SELECT TOP (").append(new JDBCBoundParameter(new AllType(filter.getNumberOfCandidates())))
                .append(") ").append(m_filterToSql.toString(selectList, tableMetadata)).append(", ").append(distance)
                .append(" * ").append(new JDBCBoundParameter(new AllType(LinearUnit.convert(1,
                        SQLServerFilterToSQL.columnUnit(filter, tableMetadata), unit))))
                .append(" AS ").append(distanceAlias).append(" FROM ").append(buildFromClause(tableDefinitions))
                .append(" WHERE ").append(m_filterToSql.toSQL(filter, tableMetadata)).append(" ORDER BY ").append(distance)
                .append(") AS NEAREST_TABLE").toSQLFragment();

        // The outer query reads from the derived table NEAREST_TABLE, so its column list goes
        // through stripTableNameAndUseAlias first.
        String select = JdbcDataAccessUtilities.stripTableNameAndUseAlias(m_filterToSql.toString(selectList, tableMetadata));
        // The distance is returned only when the filter names a column for it. Otherwise
        // NEAREST_DISTANCE exists in the inner query only for ordering.
        if (filter.getDistanceColumnName() != null)
        {
            select = select + ", " + distanceAlias;
        }
        // Without a caller order, rows come back nearest first, ordered by the distance alias.
        final String order = orderBy == null ? distanceAlias : constructOrderBy(selectList, orderBy, orderByDirection);
        final SQLFragment.Builder<JDBCBoundParameter> query = new SQLFragment.Builder<JDBCBoundParameter>().append("SELECT ")
                .append(select);
        if (limit == null && offset == null && PageInfo.getPageInfo(cursorProperties) == null)
        {
            query.append(" FROM ").append(nearest).append(" ORDER BY ").append(order);
            return JDBCUtilities.executeSelect(connection, query.toSQLFragment(), false);
        }
        // For paging, each row gets a ROW_NUMBER() over the same order, named PSEUDO_COLUMN. This
        // whole query goes to the pagination builder as its source, together with limit, offset
        // and the cursor properties.
        query.append(", ROW_NUMBER() OVER (ORDER BY ").append(order).append(") AS PSEUDO_COLUMN FROM ").append(nearest);
        return JDBCUtilities.executeSelect(connection, SQLServerPaginationQueryBuilder.buildQuery(select,
                query.toSQLFragment(), order, cursorProperties, limit, offset), false);
    }

    /** @return whether the table's geometry columns come from a server that returns WKB (2012 on). */
    private static boolean readsWKB(final ITableMetadata tableMetadata)
    {
        // Returns false at the first geometry column flagged as SQL Server 2008. A table with no
        // geometry columns, or with none flagged, reads WKB.
        for (IAttributeDefinition definition : tableMetadata.getAttributeDefinitions())
        {
            if (definition.getDataType() == AttributeType.FEATURE_GEOMETRY
                    && SQLServerDataProviderUtilities.isSQLServer2008(definition))
            {
                return false;
            }
        }
        return true;
    }
}
