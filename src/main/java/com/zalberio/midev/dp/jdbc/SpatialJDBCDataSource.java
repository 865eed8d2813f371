package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.data.DataSourceNamespace;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.dp.common.ColumnHint;
import com.zalberio.midev.dp.jdbc.core.ISyntaxSupport;
import com.zalberio.midev.dp.jdbc.generic.GenericAggregationQueryBuilder;
import com.zalberio.midev.util.ArgumentValidator;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

/**
 * A database whose geometry columns are read and written as WKB: the columns named in its catalog
 * of spatial columns are geometry attributes in the coordinate system of their SRID, and filters
 * become SQL through the subclass's {@link SpatialFilterToSQL}.
 */
public abstract class SpatialJDBCDataSource extends JDBCDataSource
{
    private final IJDBCDataProvider m_dataProvider;
    private final IJDBCMetadataBuilder m_metadataBuilder;
    private final SpatialFilterToSQL m_filterToSQL;
    private final IFilterExecutor m_filterExecutor;
    private final IAggregationExecutor m_aggregationExecutor;

    /**
     * @param spatialColumnsQuery query of the column names, SRIDs and declared types of the spatial
     *                            columns of a table, with the schema and the table name as its two
     *                            parameters
     */
    protected SpatialJDBCDataSource(final JDBCDataSourceDefinition dataSourceDefinition,
                                    final IJDBCDataProvider dataProvider, final String spatialColumnsQuery)
    {
        // The order matters: the filter converter must exist before the two executors that share
        // it are built.
        super(dataSourceDefinition);
        m_dataProvider = dataProvider;
        // One metadata builder, driven by the spatial-columns query, serves every table this
        // source opens.
        m_metadataBuilder = new JDBCTableMetadataBuilder()
                .setLanguageCapabilitiesProvider(SpatialLanguageCapabilitiesProvider.getInstance())
                .setAttributeDefinitionProvider(new SpatialAttributeDefinitionProvider(spatialColumnsQuery));
        // This abstract method runs during this constructor, before any subclass field is set. An
        // implementation must not read subclass state.
        m_filterToSQL = createFilterToSQL(getSyntaxSupport());
        m_filterExecutor = new SpatialFilterExecutor(m_filterToSQL);
        m_aggregationExecutor = new AggregationExecutor(new GenericAggregationQueryBuilder(m_filterToSQL));
    }

    /** @return the filter converter of the database, made once by the constructor. */
    protected abstract SpatialFilterToSQL createFilterToSQL(ISyntaxSupport syntaxSupport);

    @Override
    public IDataSourceTable openTable(final String schema, final String table)
    {
        // The table opens with the default definition: no column hints, writable and volatile.
        return openTable(createNamedTableDefinition(schema, table));
    }

    @Override
    public JDBCNamedTableDefinition createNamedTableDefinition(final String schema, final String tableName)
    {
        // The defaults are no column hints, not read-only, and volatile.
        return createNamedTableDefinition(schema, tableName, Collections.<ColumnHint>emptyList(), false, true);
    }

    @Override
    public JDBCNamedTableDefinition createNamedTableDefinition(final String schema, final String tableName,
                                                               final List<ColumnHint> hints)
    {
        return createNamedTableDefinition(schema, tableName, hints, false, true);
    }

    @Override
    public JDBCNamedTableDefinition createNamedTableDefinition(final String schema, final String tableName,
                                                               final List<ColumnHint> hints, final boolean isReadOnly,
                                                               final boolean isVolatile)
    {
        // Only the table name is required. A null schema gives a namespace with neither catalog
        // nor schema.
        ArgumentValidator.assertNotNullReference("table", tableName);
        final DataSourceEntityDescription entity = new DataSourceEntityDescription(
                new DataSourceNamespace(null, schema), tableName, "TABLE");
        // Each table gets its own SpatialQueryBuilder. The filter converter and the executors are
        // shared by all tables of this source.
        return new JDBCNamedTableDefinition(m_dataProvider, entity, m_metadataBuilder,
                m_filterToSQL, m_filterExecutor, m_aggregationExecutor, hints, new SpatialQueryBuilder(),
                isReadOnly, isVolatile);
    }

    /** Named query tables are not supported, as in the generic JDBC data source. */
    @Override
    public JDBCNamedQueryTableDefinition createNamedQueryTableDefinition(final String query, final List<ColumnHint> hints,
                                                                         final boolean isVolatile)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    protected IJDBCTable createIJDBCTable(final IJDBCDataProvider dataProvider, final JDBCDataSource dataSource,
                                          final IJDBCTableDefinition tableDefinition)
    {
        // The connection is only used to build the table and is closed on return.
        try (Connection connection = obtainConnection())
        {
            // Only a named table definition can make the table read-only; every other definition
            // gives a writable table.
            final boolean readOnly = tableDefinition instanceof JDBCNamedTableDefinition
                    && ((JDBCNamedTableDefinition) tableDefinition).isReadOnly();
            return JDBCTableFactory.create(connection, tableDefinition, readOnly, this);
        }
        catch (SQLException e)
        {
            // An SQLException, including one raised while closing the connection, surfaces
            // unchecked.
            throw new RuntimeException(e);
        }
    }
}
