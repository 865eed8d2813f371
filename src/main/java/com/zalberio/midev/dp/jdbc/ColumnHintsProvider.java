/*
 * Produces the column hints for a JDBC table definition by reading the columns the database
 * reports and then merging in further hints. For a named table the hints come from the table
 * itself, then from the map catalog, then from the definition's own hints, with any geohash index
 * column checked before the merging starts. For a named query they come from the query's result
 * set metadata, then from the definition. Any other definition type yields an empty list.
 */
package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.dp.common.ColumnHint;
import com.zalberio.midev.dp.jdbc.core.JDBCUtilities;
import com.zalberio.midev.dp.jdbc.utils.JdbcDataAccessUtilities;
import com.zalberio.midev.feature.AttributeType;

import org.apache.commons.dbutils.DbUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

final public class ColumnHintsProvider implements IColumnHintsProvider
{
    private static final ColumnHintsProvider INSTANCE = new ColumnHintsProvider();

    
    private ColumnHintsProvider()
    {
    }

    public static IColumnHintsProvider getInstance()
    {
        return INSTANCE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<ColumnHint> create(
        final Connection connection,
        final IJDBCTableDefinition tableDefinition)
    {
        if (tableDefinition instanceof JDBCNamedTableDefinition) {
            return create(connection, (JDBCNamedTableDefinition) tableDefinition);
        }
        else if (tableDefinition instanceof JDBCNamedQueryTableDefinition) {
            return create(connection, (JDBCNamedQueryTableDefinition) tableDefinition);
        }
        // Any other definition type, null included, gets an immutable empty list, so callers must
        // not add to the result in that case.
        return Collections.emptyList();
    }

    private List<ColumnHint> create(
        final Connection connection,
        final JDBCNamedTableDefinition namedTableDefinition)
    {
        final DataSourceEntityDescription entityDescription = namedTableDefinition.getEntityDescription();
        final List<ColumnHint> columnHints = JdbcDataAccessUtilities.createColumnHintsFromTable(connection, entityDescription);

        // Validate GeohashIndexColumn
        final ColumnHint geohashIndexColumnHint = JdbcDataAccessUtilities.getGeohashIndexColumnHint(namedTableDefinition.getColumnHints());
        // The geohash column is checked against the hints read from the table alone, before the
        // catalog and definition hints are merged in, so it has to exist as a real STRING column.
        if (geohashIndexColumnHint != null) {
            validateGeohashIndexColumn(geohashIndexColumnHint.getName(), columnHints);
        }

        JdbcDataAccessUtilities.merge(columnHints, JdbcDataAccessUtilities.createColumnHintsFromMapCatalog(connection, entityDescription));
        JdbcDataAccessUtilities.merge(columnHints, namedTableDefinition.getColumnHints());

        return columnHints;
    }

    private List<ColumnHint> create(
        final Connection connection,
        final JDBCNamedQueryTableDefinition queryTableDefinition)
    {
        // Wrapping the query with the always-false condition 1 = 2 lets the database describe the
        // columns without returning any rows.
        final String query = "SELECT * from(" + queryTableDefinition.getQuery() + ") where 1 = 2";
        final ResultSet rs = JDBCUtilities.executeSelect(connection, query);
        final List<ColumnHint> columnHints;
        try {
            columnHints = JDBCUtilities.createColumnHints(rs);
        }
        finally {
            // The result set is closed even when reading the hints fails; only its metadata was
            // needed.
            DbUtils.closeQuietly(rs);
        }

        JdbcDataAccessUtilities.merge(columnHints, queryTableDefinition.getColumnHints());

        return columnHints;
    }

    private static void validateGeohashIndexColumn(final String geohashColumnName, final List<ColumnHint> columnHintsFromTable)
    {
        // A null or empty name skips the check entirely.
        if (StringUtils.isEmpty(geohashColumnName)) return;

        for (ColumnHint columnHint : columnHintsFromTable) {
            if (geohashColumnName.equalsIgnoreCase(columnHint.getName())
                    && AttributeType.STRING == columnHint.getAttributeType()) {
                return;
            }
        }
        throw new IllegalArgumentException("GeohashAttribute column name is invalid. " + geohashColumnName);
    }
}
