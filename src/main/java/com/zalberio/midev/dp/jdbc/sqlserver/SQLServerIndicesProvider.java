/*
 * Lists a SQL Server table's indices. It takes the indices JDBCUtilities.getTableIndices reads for
 * the entity and adds the spatial indices read from the system catalog views. The catalog query
 * joins sys.spatial_indexes to their key columns. Its rows are grouped by index name into
 * IndexInfo entries, then turned into JDBCIndex objects and appended. One stateless instance
 * serves every caller.
 */
package com.zalberio.midev.dp.jdbc.sqlserver;

import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.dp.jdbc.IIndicesProvider;
import com.zalberio.midev.dp.jdbc.JDBCNamedTableDefinition;
import com.zalberio.midev.dp.jdbc.core.JDBCBoundParameter;
import com.zalberio.midev.dp.jdbc.core.JDBCIndex;
import com.zalberio.midev.dp.jdbc.core.JDBCUtilities;
import com.zalberio.midev.dp.jdbc.utils.ColumnInfo;
import com.zalberio.midev.dp.jdbc.utils.IndexInfo;
import com.zalberio.midev.dp.jdbc.utils.JdbcDataAccessUtilities;
import com.zalberio.midev.feature.impl.AllType;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The indices of a SQL Server table: those the driver's metadata lists, plus the spatial indices,
 * which it leaves out (they are what the spatial index hints name).
 */
final class SQLServerIndicesProvider implements IIndicesProvider
{
    private static final SQLServerIndicesProvider INSTANCE = new SQLServerIndicesProvider();

    /** Spatial indices with their columns; the schema (empty for the user's default) and table are parameters. */
    private static final String SPATIAL_INDICES_QUERY =
            "SELECT si.name, ic.key_ordinal, c.name FROM sys.spatial_indexes si"
            + " JOIN sys.index_columns ic ON ic.object_id = si.object_id AND ic.index_id = si.index_id"
            + " JOIN sys.columns c ON c.object_id = ic.object_id AND c.column_id = ic.column_id"
            + " WHERE si.object_id = OBJECT_ID(QUOTENAME(COALESCE(NULLIF(?, ''), SCHEMA_NAME())) + '.' + QUOTENAME(?))";

    static SQLServerIndicesProvider getInstance()
    {
        return INSTANCE;
    }

    private SQLServerIndicesProvider()
    {
    }

    @Override
    public List<JDBCIndex> create(final Connection connection, final JDBCNamedTableDefinition tableDefinition) throws SQLException
    {
        final DataSourceEntityDescription entity = tableDefinition.getEntityDescription();
        // The indices are copied into a new list so the spatial indices can be appended to it.
        final List<JDBCIndex> indices = new ArrayList<>(JDBCUtilities.getTableIndices(connection, entity));
        // An entity with no namespace or schema is bound as an empty string. NULLIF turns that
        // into NULL, so COALESCE falls back to SCHEMA_NAME(), the caller's default schema.
        // QUOTENAME wraps each part before OBJECT_ID resolves the table.
        final String schema = entity.getNamespace() == null ? null : entity.getNamespace().getSchema();
        final List<JDBCBoundParameter> parameters = Arrays.asList(
                new JDBCBoundParameter(new AllType(schema == null ? "" : schema)),
                new JDBCBoundParameter(new AllType(entity.getEntityName())));
        // try-with-resources closes the result set even when reading a row fails.
        try (ResultSet rs = JDBCUtilities.executeSelect(connection, SPATIAL_INDICES_QUERY, parameters, true))
        {
            final Map<String, IndexInfo> indexInfoMap = new HashMap<>();
            while (rs.next())
            {
                final String indexName = rs.getString(1);
                // Each row is one key column of a spatial index. Rows with the same index name add
                // their column name and key_ordinal to one IndexInfo, so an index on one geometry
                // column yields one entry with one column.
                indexInfoMap.computeIfAbsent(indexName, name -> new IndexInfo(name, false))
                        .getColumnInfoList().add(new ColumnInfo(rs.getString(3), rs.getInt(2)));
            }
            indices.addAll(JdbcDataAccessUtilities.createJDBCIndexList(indexInfoMap));
        }
        return indices;
    }
}
