/*
 * Extends the generic filter executor in two places: execute widens the select list before passing
 * every argument on unchanged to the superclass, and the limit and offset hook writes row paging
 * as bound parameters rather than literals.
 */
package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.dp.jdbc.core.JDBCBoundParameter;
import com.zalberio.midev.dp.jdbc.core.SQLFragment;
import com.zalberio.midev.dp.jdbc.utils.JdbcDataAccessUtilities;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.language.filter.SelectList;
import com.zalberio.midev.util.OrderByDirection;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Map;

/**
 * Runs filter searches selecting the geometry columns through the WKB function of the filter
 * converter, so that they are read as WKB, and limiting and skipping rows with LIMIT ? OFFSET ?.
 */
public class SpatialFilterExecutor extends FilterExecutor
{
    public SpatialFilterExecutor(final FilterToSQL filterToSQL)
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
        // Expansion needs both the metadata and a select list; when either is null, the select
        // list goes to the superclass as given.
        if (tableMetadata != null && selectList != null)
        {
            selectList = JdbcDataAccessUtilities.expandSelectList(selectList, tableMetadata, m_filterToSql);
        }
        return super.execute(connection, tableDefinitions, tableMetadata, selectList, whereClause, orderBy,
                orderByDirection, cursorProperties, limit, offset);
    }

    @Override
    protected void applyLimitOffsetAndPagination(final Map<CursorProperties, Object> cursorProperties, final Integer limit,
                                                 final Integer offset, final SQLFragment.Builder query)
    {
        // Each clause is added only when its value is non-null, LIMIT before OFFSET: a limit of 10
        // and an offset of 20 append " LIMIT ? OFFSET ?" with 10 and 20 bound. The cursor
        // properties play no part here.
        if (limit != null)
        {
            // Binding the values as parameters keeps them out of the SQL text.
            query.append(" LIMIT ").append(new JDBCBoundParameter(new AllType(limit.intValue())));
        }
        if (offset != null)
        {
            query.append(" OFFSET ").append(new JDBCBoundParameter(new AllType(offset.intValue())));
        }
    }
}
