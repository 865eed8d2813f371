/*
 * Runs filtered, ordered and paged queries against GeoPackage tables on top of the shared JDBC
 * FilterExecutor. Both execute overloads translate the filter to an SQL fragment with the
 * FilterToSQL given at construction, replace the TABLE_NAME placeholder with a real table name
 * through modifyWhereClause, and pass the fragment to the inherited execute overload. Envelope
 * filters are refused unless the table metadata reports envelope-filter capability, because their
 * SQL reads the geometry column's R-tree table. ORDER BY text gets null-ordering adjustments, and
 * limit and offset are applied only for queries GeoPackageUtilities treats as paginated.
 */
package com.zalberio.midev.dp.geopackage;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.dp.jdbc.FilterExecutor;
import com.zalberio.midev.dp.jdbc.FilterToSQL;
import com.zalberio.midev.dp.jdbc.IJDBCTableDefinition;
import com.zalberio.midev.dp.jdbc.core.JDBCBoundParameter;
import com.zalberio.midev.dp.jdbc.core.SQLFragment;
import com.zalberio.midev.dp.jdbc.utils.JdbcDataAccessUtilities;
import com.zalberio.midev.language.ILanguage;
import com.zalberio.midev.language.ILanguageCapabilities;
import com.zalberio.midev.language.filter.EnvelopeFilter;
import com.zalberio.midev.language.filter.EnvelopeFilterCapability;
import com.zalberio.midev.language.filter.FilterCapabilities;
import com.zalberio.midev.language.filter.FilterLanguage;
import com.zalberio.midev.language.filter.LogicalFilter;
import com.zalberio.midev.language.filter.SelectList;
import com.zalberio.midev.util.OrderByDirection;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Map;

final class GeoPackageFilterExecutor extends FilterExecutor {
    /**
     * Placeholder that GeoPackageFilterToSQL writes into the R-tree table name; modifyWhereClause
     * replaces every occurrence with a table definition's name before the query runs.
     */
    public static final String TABLE_NAME = "@TABLE_NAME@";

    public GeoPackageFilterExecutor(final FilterToSQL filterToSQL) {
        super(filterToSQL);
    }

    @Override
    protected String constructOrderBy(final SelectList selectList, final String orderBy, final OrderByDirection direction) {
        String results = super.constructOrderBy(selectList, orderBy, direction);
        // Only an ORDER BY that names a direction is rewritten, by passing the select list
        // rendered with no table metadata, together with the clause, to
        // JdbcDataAccessUtilities.adjustNulls.
        if ((results != null) && isOrderByDirectionPresent(results)) {
            results = JdbcDataAccessUtilities.adjustNulls(m_filterToSql.toString(selectList, null), results);
        }
        return results;
    }

    private boolean isOrderByDirectionPresent(String orderBy) {
        // Matches " asc" or " desc" case-insensitively at any index above 0, so "name DESC"
        // matches at index 4 while a clause with no direction word leaves the ORDER BY untouched.
        return (orderBy.toLowerCase().indexOf(" asc") > 0) || (orderBy.toLowerCase().indexOf(" desc") > 0);
    }

    @Override
    protected void applyLimitOffsetAndPagination(final Map<CursorProperties, Object> cursorProperties, final Integer limit, final Integer offset, final SQLFragment.Builder query) {
        // When isPaginationQuery is false this override adds no LIMIT or OFFSET at all; otherwise
        // GeoPackageUtilities.DEFAULT_LIMIT_FOR_OFFSET is passed along as the default limit
        // argument.
        if (GeoPackageUtilities.isPaginationQuery(limit, offset, cursorProperties)) {
            JdbcDataAccessUtilities.handleLimitOffsetPagination(cursorProperties, limit, offset, query, GeoPackageUtilities.DEFAULT_LIMIT_FOR_OFFSET);
        }
    }

    @Override
    public ResultSet execute(final Connection connection, final Map<IJDBCTableDefinition, String> jdbcTableDefinitions,
                             final ITableMetadata tablemetadata, final SelectList selectList, final LogicalFilter filter,
                             final String orderBy, final OrderByDirection orderByDirection, final Map<CursorProperties, Object> cursorProperties,
                             final Integer limit, final Integer offset) {
        SQLFragment<JDBCBoundParameter> sqllFragment = m_filterToSql.toSQL(filter, tablemetadata);
        // Replacement happens after translation and before execution; fragments without the
        // placeholder pass through unchanged.
        sqllFragment = modifyWhereClause(sqllFragment, jdbcTableDefinitions);
        return execute(connection, jdbcTableDefinitions, tablemetadata, selectList, sqllFragment, orderBy, orderByDirection, cursorProperties, limit, offset);
    }

    @Override
    public ResultSet execute(final Connection connection, final Map<IJDBCTableDefinition, String> jdbcTableDefinitions,
                             final ITableMetadata tablemetadata, final SelectList selectList, final EnvelopeFilter filter,
                             final String orderBy, final OrderByDirection orderByDirection, final Map<CursorProperties, Object> cursorProperties,
                             final Integer limit, final Integer offset) {
        final Map<ILanguage, ILanguageCapabilities> supportedLanguages = tablemetadata.getSupportedLanguages();
        final FilterCapabilities filterLanguage = (FilterCapabilities) supportedLanguages.get(FilterLanguage.getInstance());
        // The envelope SQL selects from the R-tree table, so a table lacking the capability is
        // refused with UnsupportedOperationException before any SQL is built.
        if (!filterLanguage.isSupported(new EnvelopeFilterCapability())) {
            throw new UnsupportedOperationException("Search envelope cannot be applied to a table that has no spatial index.");
        }
        SQLFragment<JDBCBoundParameter> sqllFragment = m_filterToSql.toSQL(filter, tablemetadata);
        sqllFragment = modifyWhereClause(sqllFragment, jdbcTableDefinitions);
        return execute(connection, jdbcTableDefinitions, tablemetadata, selectList, sqllFragment, orderBy, orderByDirection, cursorProperties, limit, offset);
    }

    public static SQLFragment<JDBCBoundParameter> modifyWhereClause(SQLFragment<JDBCBoundParameter> sqllFragment, final Map<IJDBCTableDefinition, String> jdbcTableDefinitions) {
        // A null fragment is returned as is.
        if (sqllFragment == null) {
            return sqllFragment;
        }
        final String sql = sqllFragment.getSQL();
        if (sql.contains(TABLE_NAME)) {
            // The name comes from the first key the map's iterator yields, so the map must hold at
            // least one definition when the placeholder is present; with several keys the map's
            // iteration order decides.
            final IJDBCTableDefinition jdbcTableDefinition = jdbcTableDefinitions.keySet().iterator().next();
            final String tableName = jdbcTableDefinition.getName();
            // Every occurrence is replaced as plain text and the bound parameters are carried over
            // unchanged, so their positions still line up with the markers.
            sqllFragment = new SQLFragment.Builder(sql.replace(TABLE_NAME, tableName), sqllFragment.getParams()).toSQLFragment();
        }
        return sqllFragment;
    }
}
