package com.zalberio.midev.dp.jdbc.sqlserver;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.dp.jdbc.FilterExecutor;
import com.zalberio.midev.dp.jdbc.FilterToSQL;
import com.zalberio.midev.dp.jdbc.IJDBCTableDefinition;
import com.zalberio.midev.dp.jdbc.core.JDBCBoundParameter;
import com.zalberio.midev.dp.jdbc.core.JDBCUtilities;
import com.zalberio.midev.dp.jdbc.core.SQLFragment;
import com.zalberio.midev.dp.jdbc.utils.JdbcDataAccessUtilities;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.language.filter.SelectList;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.OrderByDirection;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Map;

/**
 * Runs filter searches on SQL Server: geometry columns are read as WKB (except from SQL Server 2008,
 * whose native format is read), and limit, offset and pages go through ROW_NUMBER().
 */
final class SQLServerFilterExecutor extends FilterExecutor
{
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
        ArgumentValidator.assertNotNullReference("connection", connection);
        ArgumentValidator.assertNotEmpty("tableDefinitions", tableDefinitions);
        ArgumentValidator.assertNotNullReference("selectList", selectList);

        if (tableMetadata != null && readsWKB(tableMetadata))
        {
            selectList = JdbcDataAccessUtilities.expandSelectList(selectList, tableMetadata, m_filterToSql);
        }
        final String select = m_filterToSql.toString(selectList, tableMetadata);
        final String from = buildFromClause(tableDefinitions);
        final String order = constructOrderBy(selectList, orderBy, orderByDirection);
        final OrderByDirection direction = orderByDirection == null ? OrderByDirection.ASCENDING : orderByDirection;
        final SQLFragment<JDBCBoundParameter> query = SQLServerPaginationQueryBuilder.buildQuery(select, from, order, null,
                direction, whereClause, cursorProperties, limit, offset);
        return JDBCUtilities.executeSelect(connection, query, false);
    }

    /** @return whether the table's geometry columns come from a server that returns WKB (2012 on). */
    private static boolean readsWKB(final ITableMetadata tableMetadata)
    {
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
