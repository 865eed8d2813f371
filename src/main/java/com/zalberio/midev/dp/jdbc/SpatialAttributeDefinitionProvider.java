package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.dp.common.ColumnHint;
import com.zalberio.midev.dp.jdbc.core.IAttributeValueHandlerFactory;
import com.zalberio.midev.dp.jdbc.core.JDBCIndex;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.dp.jdbc.utils.JdbcDataAccessUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Makes the geometry columns that the database's catalog of spatial columns names for a table into
 * geometry attributes in the coordinate system of their SRID, with their declared geometry type in
 * the attribute's data source metadata, then builds the definitions as
 * {@link AttributeDefinitionProvider} does.
 */
public final class SpatialAttributeDefinitionProvider implements IAttributeDefinitionProvider
{
    /** Data source metadata of a geometry attribute: the column's declared type (POLYGON, GEOMETRY...). */
    public static final String GEOMETRY_TYPE = "geometryType";

    /** Selects column name, SRID and type of the spatial columns, schema and table as parameters. */
    private final String m_spatialColumnsQuery;

    /**
     * @param spatialColumnsQuery query of the column names, SRIDs and declared types of the spatial
     *                            columns of a table, with the schema and the table name as its two
     *                            parameters
     */
    public SpatialAttributeDefinitionProvider(final String spatialColumnsQuery)
    {
        m_spatialColumnsQuery = spatialColumnsQuery;
    }

    @Override
    public AttributeDefinitionCollection create(final IJDBCTableDefinition tableDefinition, final Connection connection,
                                                final List<ColumnHint> columnHints, final List<JDBCIndex> indices,
                                                final IAttributeValueHandlerFactory factory,
                                                final boolean isReadOnly)
    {
        if (!(tableDefinition instanceof JDBCNamedTableDefinition))
        {
            // Only named tables have a schema and table name to look up in the catalog.
            throw new IllegalStateException();
        }
        final JDBCNamedTableDefinition namedTableDefinition = (JDBCNamedTableDefinition) tableDefinition;
        try (PreparedStatement statement = connection.prepareStatement(m_spatialColumnsQuery))
        {
            final String schema = namedTableDefinition.getEntityDescription().getNamespace().getSchema();
            // With no schema named, the connection's current schema is searched.
            statement.setString(1, schema == null ? connection.getSchema() : schema);
            statement.setString(2, namedTableDefinition.getEntityDescription().getEntityName());
            try (ResultSet resultSet = statement.executeQuery())
            {
                while (resultSet.next())
                {
                    // getInt returns 0 for a NULL SRID, which updateHint treats as unknown.
                    updateHint(columnHints, resultSet.getString(1), resultSet.getInt(2), resultSet.getString(3));
                }
            }
        }
        catch (SQLException ex)
        {
            // This is wrapped unchecked because create does not declare SQLException.
            throw new JDBCDataProviderRuntimeException(ex.getMessage(), ex);
        }
        // This runs after the query so the generic builder sees the geometry hints set above.
        return AttributeDefinitionProvider.getInstance().create(namedTableDefinition, connection, columnHints, indices,
                factory, isReadOnly);
    }

    /** A coordinate system given by a hint wins over the SRID; SRID 0 means unknown. */
    private static void updateHint(final List<ColumnHint> columnHints, final String column, final int srid,
                                   final String type)
    {
        // Columns are matched ignoring case. A column without a hint gets a new one appended, so
        // the caller's list must be modifiable.
        ColumnHint columnHint = ColumnHint.getColumnHint(columnHints, column);
        if (columnHint == null)
        {
            columnHint = new ColumnHint(column);
            columnHints.add(columnHint);
        }
        // This overrides any attribute type a caller's hint gave the column.
        columnHint.setAttributeType(AttributeType.FEATURE_GEOMETRY);
        columnHint.getMetadata().put(GEOMETRY_TYPE, type);
        if (columnHint.getSpatialInfo() == null && srid != 0)
        {
            columnHint.setSpatialInfo(SpatialInfo.create(JdbcDataAccessUtilities.findSRS(srid)));
        }
    }
}
