package com.zalberio.midev.dp.jdbc.sqlserver;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.data.DataSourceNamespace;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.IDataSourceDefinition;
import com.zalberio.midev.data.IDataSourceSearchable;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.data.ITable;
import com.zalberio.midev.data.ITableDefinition;
import com.zalberio.midev.dbms.jdbc.DriverManagerConnectionDefinition;
import com.zalberio.midev.dbms.jdbc.IJDBCConnectionDefinition;
import com.zalberio.midev.dbms.jdbc.IJDBCConnectionProvider;
import com.zalberio.midev.dbms.jdbc.JDBCConnectionProperties;
import com.zalberio.midev.dbms.jdbc.PoolingDriverManagerConnectionDefinition;
import com.zalberio.midev.dp.DataSourceSupport;
import com.zalberio.midev.dp.common.ColumnHint;
import com.zalberio.midev.dp.jdbc.AggregationExecutor;
import com.zalberio.midev.dp.jdbc.FilterToSQL;
import com.zalberio.midev.dp.jdbc.IAggregationExecutor;
import com.zalberio.midev.dp.jdbc.IFilterExecutor;
import com.zalberio.midev.dp.jdbc.IJDBCDataSource;
import com.zalberio.midev.dp.jdbc.IJDBCMetadataBuilder;
import com.zalberio.midev.dp.jdbc.IJDBCQueryBuilder;
import com.zalberio.midev.dp.jdbc.IJDBCTableDefinition;
import com.zalberio.midev.dp.jdbc.JDBCDataSourceDefinition;
import com.zalberio.midev.dp.jdbc.JDBCDataSourceSupport;
import com.zalberio.midev.dp.jdbc.JDBCNamedQueryTableDefinition;
import com.zalberio.midev.dp.jdbc.JDBCNamedTableDefinition;
import com.zalberio.midev.dp.jdbc.JDBCQueryTableMetadataBuilder;
import com.zalberio.midev.dp.jdbc.JDBCTable;
import com.zalberio.midev.dp.jdbc.JDBCTableFactory;
import com.zalberio.midev.dp.jdbc.JDBCTableMetadataBuilder;
import com.zalberio.midev.dp.jdbc.NonCacheableTableWrapper;
import com.zalberio.midev.dp.jdbc.core.IAttributeValueHandlerFactory;
import com.zalberio.midev.dp.jdbc.core.ISyntaxSupport;
import com.zalberio.midev.dp.jdbc.core.JDBCUtilities;
import com.zalberio.midev.dp.jdbc.core.SyntaxSupport;
import com.zalberio.midev.dp.jdbc.utils.JdbcDataAccessUtilities;
import com.zalberio.midev.language.BoundParameter;
import com.zalberio.midev.language.ISearch;
import com.zalberio.midev.language.filter.AttributeJoinFilterCapability;
import com.zalberio.midev.language.filter.ComparisonOperator;
import com.zalberio.midev.language.filter.FilterCapabilities;
import com.zalberio.midev.language.filter.GeometryJoinFilterCapability;
import com.zalberio.midev.language.filter.GeometryOperator;
import com.zalberio.midev.language.misql.TableSpecificationList;
import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.util.ArgumentValidator;
import com.microsoft.sqlserver.jdbc.SQLServerDriver;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.dbutils.DbUtils;

public final class SQLServerDataSource implements IJDBCDataSource, IDataSourceSearchable {
    //-----------------------------------------------------------------------------------------------------------------
    // Static Fields
    //-----------------------------------------------------------------------------------------------------------------

    /**
     * The log for this class.
     */
    private static final Logger LOG = Logger.getInstance(SQLServerDataSource.class);

    /**
     * The class name of the driver manager for this data source type.
     */
    private static final String DRIVER_CLASS_NAME = SQLServerDriver.class.getName();

    //-----------------------------------------------------------------------------------------------------------------
    // Instance Fields
    //-----------------------------------------------------------------------------------------------------------------

    /**
     * The definition of this data source.
     */
    private final JDBCDataSourceDefinition m_dataSourceDefinition;
    /**
     * The support for implementing a data source.
     */
    private final DataSourceSupport m_dataSourceSupport;
    /**
     * The JDBC data source support.
     */
    private final JDBCDataSourceSupport m_jdbcDataSourceSupport;
    /**
     * The meta-data.
     */
    private final IJDBCMetadataBuilder m_metadataBuilder;
    /**
     * Locking
     */
    private final Lock m_lock;
    /**
     * The FilterToSQL implementation used in the expression visitors.
     */
    private final FilterToSQL m_filterToSQL;
    /**
     * The filter visitor executor.
     */
    private final IFilterExecutor m_filterExecutor;

    /**
     * The JDBC aggregation executor for use in the table definition(s).
     */
    private final IAggregationExecutor m_aggregationExecutor;
    /**
     * The SQL Server version string value.
     */
    private final String m_productVersion;

    /**
     * The JDBC query table metadata builder.
     */
    private final JDBCQueryTableMetadataBuilder m_queryTableMetadataBuilder;

    //-----------------------------------------------------------------------------------------------------------------
    // Constructors
    //-----------------------------------------------------------------------------------------------------------------

    /**
     * Create an instance of Data Source.
     * @param dataSourceDefinition The definition of this data source.
     */
    SQLServerDataSource(final JDBCDataSourceDefinition dataSourceDefinition) {
        IJDBCConnectionDefinition connectionDefinition = dataSourceDefinition.getConnectionDefinition();
        if(connectionDefinition instanceof DriverManagerConnectionDefinition) {
            // Plain driver-manager definitions are replaced with a pooling definition bound to the
            // SQL Server driver class; every other definition type is used exactly as given.
            connectionDefinition = new PoolingDriverManagerConnectionDefinition(
                    (DriverManagerConnectionDefinition)connectionDefinition, DRIVER_CLASS_NAME);
        }
        final IJDBCConnectionProvider connectionProvider =
                JDBCDataSourceSupport.getConnectionProvider(connectionDefinition);
        final JDBCConnectionProperties connectionProperties =
                JDBCDataSourceSupport.getConnectionProperties(connectionProvider);
        final ISyntaxSupport syntaxSupport = new SyntaxSupport(connectionProperties,
                dataSourceDefinition.getSyntaxDefinition());
        m_dataSourceDefinition = dataSourceDefinition;
        m_dataSourceSupport = new DataSourceSupport(dataSourceDefinition,
                LOG.getBaseLogger());
        m_jdbcDataSourceSupport = new JDBCDataSourceSupport(dataSourceDefinition,
                connectionProperties, connectionProvider);

        m_filterToSQL = new SQLServerFilterToSQL(syntaxSupport);
        m_filterExecutor = new SQLServerFilterExecutor(m_filterToSQL);
        // This cast holds because m_filterToSQL is always built as a SQLServerFilterToSQL two
        // lines above.
        m_aggregationExecutor = new AggregationExecutor(new SQLServerAggregationQueryBuilder(
                (SQLServerFilterToSQL)m_filterToSQL));

        // determine the SQL Server product version
        final Connection connection = m_jdbcDataSourceSupport.obtainConnection();
        // The version is read once here and reused for every table definition and attribute
        // provider; a failure to obtain it aborts construction, and the finally block closes only
        // the probe connection, leaving the pooled provider open for later use.
        try {
            m_productVersion = String.valueOf(JdbcDataAccessUtilities.getProductVersion(connection));
        } finally {
            // close the connection, but not the data provider..
            DbUtils.closeQuietly(connection);
        }
        final SQLServerAttributeDefinitionProvider attributeDefinitionProvider =
                new SQLServerAttributeDefinitionProvider(m_productVersion);
        m_metadataBuilder = new JDBCTableMetadataBuilder().
                setLanguageCapabilitiesProvider(SQLServerLanguageCapabilitiesProvider.getInstance()).
                setCursorCapabilitiesProvider(SQLServerCursorCapabilitiesProvider.getInstance()).
                setIndicesProvider(SQLServerIndicesProvider.getInstance()).
                setAttributeDefinitionProvider(attributeDefinitionProvider);

        final SQLServerJDBCQueryColumnHintsProvider hintProvider =
                new SQLServerJDBCQueryColumnHintsProvider(m_productVersion);

        m_queryTableMetadataBuilder = new JDBCQueryTableMetadataBuilder().
                setLanguageCapabilitiesProvider(SQLServerJDBCQueryLanguageCapabilitiesProvider.getInstance()).
                setAttributeDefinitionProvider(SQLServerJDBCQueryAttributeDefinitionProvider.getInstance()).
                setColumnHintsProvider(hintProvider);

        // A reentrant lock is used because openQueryTable and the table-opening helpers run while
        // openTable already holds it.
        m_lock = new ReentrantLock();
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Methods - IDataSourceDefinitionFactory
    //-----------------------------------------------------------------------------------------------------------------

    /**
     * Open a new table.
     * @param schema The schema.
     * @param table The table name.
     * @return The Data Source Table.
     */
    @Override
    public IDataSourceTable openTable(final String schema, final String table) {
        final ITableDefinition tableDef = createNamedTableDefinition(schema, table);
        return openTable(tableDef);
    }

    public IDataSourceTable openTable(final String query, final List<ColumnHint> columnHints,
                                      final boolean isVolatile) {
        final ITableDefinition queryTableDefinition =
                createNamedQueryTableDefinition(query, columnHints, isVolatile);
        return openTable(queryTableDefinition);
    }

    /**
     * Open a new table.
     * @param tableDefinition The table definition.
     * @return The Data Source Table.
     */
    @Override
    public IDataSourceTable openTable(final ITableDefinition tableDefinition) {
        m_dataSourceSupport.assertNotClosed();
        // This cast runs before the lock is taken, so an unsupported definition type fails here
        // without reaching the catch blocks below.
        final IJDBCTableDefinition jdbcTableDefinition = (IJDBCTableDefinition) tableDefinition;
        m_lock.lock();
        try {
            final DataSourceSupport.IKey key = JDBCDataSourceSupport.createKey(jdbcTableDefinition);
            // Query tables take their own caching path because a volatile query must be reopened
            // on each call, whereas named tables are reused from the cache as long as one exists.
            if(jdbcTableDefinition instanceof JDBCNamedQueryTableDefinition) {
                return openQueryTable((JDBCNamedQueryTableDefinition)jdbcTableDefinition, key);
            }
            else {
                final IDataSourceTable table;
                // The lookup and the add that follows run under the lock, so two threads opening
                // the same key cannot both miss the cache and register two tables.
                IDataSourceTable tempTable = m_dataSourceSupport.getCachedTable(key);
                if(tempTable == null) {
                    if(jdbcTableDefinition instanceof JDBCNamedTableDefinition) {
                        tempTable = openTable((JDBCNamedTableDefinition)jdbcTableDefinition);
                        m_dataSourceSupport.add(key, tempTable);
                    }
                    else {
                        // Only named and named-query definitions are supported; any other
                        // IJDBCTableDefinition is rejected, with its class name appended to the
                        // message key.
                        throw new SQLServerDataAccessException("SqlServerEx_UnknownTableDefinition" +
                                tableDefinition.getClass().getName());
                    }
                }
                table = tempTable;
                return table;
            }
        } catch (SQLServerDataAccessException ex) {
            LOG.error(ex);
            throw ex;
        } catch (Exception ex) {
            LOG.error(ex);
            // Every other failure, including a ClassCastException when the definition is not an
            // IJDBCTableDefinition, is logged and rethrown as a SQLServerDataAccessException.
            throw new SQLServerDataAccessException(ex.getMessage(), ex);
        } finally {
            m_lock.unlock();
        }
    }


    /**
     * Open a JDBC Table.
     * @param tableDefinition The table definition.
     * @param key The key with which to uniquely identify the table.
     * @return The IDataSource Table. This will only be a new instance when the query table is volatile.
     * @throws SQLException on error.
     */
    private IDataSourceTable openQueryTable(final JDBCNamedQueryTableDefinition tableDefinition,
                                                              final DataSourceSupport.IKey key) throws SQLException {
        final Collection<IDataSourceTable> tables = m_dataSourceSupport.get(key);
        // Only the first table registered under the key is considered; an empty collection means
        // the query has not been opened yet.
        IDataSourceTable table = tables.stream().findFirst().orElse(null);
        if(table != null) {
            // A volatile query drops the cached instance and registers a fresh one under the same
            // key, so the cache never holds more than one table for that query.
            if(tableDefinition.isVolatile()) {
                // If the query is volatile we create a new instance, rather than returning a cached instance.
                m_dataSourceSupport.remove(table);
                table = openTable(tableDefinition);
                m_dataSourceSupport.add(key, table);
            }
        } else {
            table = openTable(tableDefinition);
            m_dataSourceSupport.add(key, table);
        }
        return table;
    }

    /**
     * Open a JDBC Table.
     * @param tableDefinition The table definition.
     * @return The IDataSource Table.
     * @throws SQLException on error.
     */
    private IDataSourceTable openTable(final JDBCNamedTableDefinition tableDefinition) throws SQLException {
        // try-with-resources closes this connection once the table is built, so the metadata reads
        // below must finish before the method returns.
        try(Connection connection = obtainConnection()) {
            // Get the schema.
            final DataSourceEntityDescription entityDescription = tableDefinition.getEntityDescription();
            final String schema = entityDescription.getNamespace().getSchema();
            final JDBCTable jdbcTable = JDBCTableFactory.create(connection, tableDefinition,
                    tableDefinition.isReadOnly(), this);
            // The table is wrapped by the XY-table support before the view check, so a view gets
            // the NonCacheableTableWrapper around the XY-wrapped table.
            IDataSourceTable table = m_jdbcDataSourceSupport.createXYTable(new SQLServerTable(jdbcTable));
            final String tableName = entityDescription.getEntityName();

            // we need to check if its a view.
            final boolean isView = JdbcDataAccessUtilities.isView(connection,
                    SQLServerQueries.getIsViewQuery(schema, tableName));
            // prevent caching of views.
            if (isView) {
                // Views are wrapped so the table is marked non-cacheable, which keeps the cached
                // metadata of a view from being reused.
                table = new NonCacheableTableWrapper(table);
            }
            return table;
        }
    }

    /**
     * Open a JDBC Query Table.
     * @param queryTableDefinition The query table definition.
     * @return The IDataSource Table.
     * @throws SQLException on error.
     */
    private IDataSourceTable openTable(final JDBCNamedQueryTableDefinition queryTableDefinition)
            throws SQLException {
        try(Connection connection = obtainConnection()) {
            // Query tables are always opened read-only, whatever the definition says.
            final JDBCTable jdbcTable = JDBCTableFactory.create(connection, queryTableDefinition, true, this);
            // Unlike named tables, query tables are neither XY-wrapped nor checked for views.
            return new SQLServerTable(jdbcTable);
        }
    }

    /**
     * Get the definition of this factory.
     * @return The definition of this factory.
     */
    @Override
    public IDataSourceDefinition getDefinition() {
        return m_dataSourceDefinition;
    }

    /**
     * Close the Data Source Definition Factory. All calls on the factory after it has been closed will fail.
     */
    @Override
    public void close() {
        // The generic support closes first, so later calls fail its not-closed check; after that
        // the connection support is released and this instance is removed from the provider.
        m_dataSourceSupport.close();
        m_jdbcDataSourceSupport.close();
        SQLServerDataProvider.removeDataSource(this);
    }

    /**
     * Get whether this factory has been closed.
     * @return True iff this Data Source is closed.
     */
    @Override
    public boolean isClosed() {
        return m_dataSourceSupport.isClosed();
    }

    /**
     * Get an iterator over the collection of open tables.
     * @return The iterator.
     */
    @Override
    public Iterator<IDataSourceTable> iterator() {
        return m_dataSourceSupport.iterator();
    }

    /**
     * Get a connection to the database.
     * @return The connection. Callers are responsible for closing the connection.
     */
    @Override
    public Connection obtainConnection() {
        return m_jdbcDataSourceSupport.obtainConnection();
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Methods - IJDBCDataSource
    //-----------------------------------------------------------------------------------------------------------------
    /**
     * Get the attribute value handler factory for creating attribute value handlers that support presentation of the
     * attribute type on a per data source level.
     * @return The attribute value handler factory.
     */
    @Override
    public IAttributeValueHandlerFactory getAttributeValueHandlerFactory() {
        return m_dataSourceDefinition.getAttributeValueHandlerFactory();
    }

    /**
     * Get the connection properties.
     * @return The connection properties.
     */
    @Override
    public JDBCConnectionProperties getConnectionProperties() {
        return m_jdbcDataSourceSupport.getConnectionProperties();
    }

    /**
     * Create a JDBC Table Definition for use when opening a table. Open table alternatively simply takes schema and
     * table name as String arguments, but this method is provided that with the table definition, the data source
     * can apply caching logic.
     * @param schema The schema.
     * @param tableName The table name.
     * @return The JDBC table definition.
     */
    @Override
    public JDBCNamedTableDefinition createNamedTableDefinition(final String schema,
            final String tableName) {
        // Named tables default to writable and volatile.
        return createNamedTableDefinition(schema, tableName, Collections.emptyList(), false, true);
    }
    /**
     * Create a JDBC Table Definition for use when opening a table. Open table alternatively simply takes schema and
     * table name as String arguments, but this method is provided that with the table definition, the data source
     * can apply caching logic.
     * @param schema The schema.
     * @param tableName The table name.
     * @param hints The column hints.
     * @return The JDBC table definition.
     */
    @Override
    public JDBCNamedTableDefinition createNamedTableDefinition(final String schema,
            final String tableName, final List<ColumnHint> hints) {
        return createNamedTableDefinition(schema, tableName, hints, false, true);
    }

    /**
     * Create a JDBC Table Definition for use when opening a table. Open table alternatively simply takes schema and
     * table name as String arguments, but this method is provided that with the table definition, the data source
     * can apply caching logic.
     * @param schema The schema.
     * @param tableName The table name.
     * @param hints The column hints.
     * @param isReadOnly The table is read-only.
     * @param isVolatile The table is volatile.
     * @return The JDBC table definition.
     */
    @Override
    public JDBCNamedTableDefinition createNamedTableDefinition(final String schema,
            final String tableName, final List<ColumnHint> hints,
            final boolean isReadOnly, final boolean isVolatile) {
        // Only the table name is required; a null schema passes into the namespace as it is.
        ArgumentValidator.assertNotNullReference("table", tableName);
        final DataSourceNamespace namespace = new DataSourceNamespace(null, schema);
        final DataSourceEntityDescription entity = new DataSourceEntityDescription(namespace,
                tableName, "TABLE");
        SQLServerQueryBuilder builder = null;
        // When the product version matches SQL Server 2008 the builder stays null and the
        // definition receives no SQL Server-specific query builder.
        if(!SQLServerVersion.SQLServer2008.isVersion(m_productVersion)) {
            builder = new SQLServerQueryBuilder();
        }
        return new JDBCNamedTableDefinition(SQLServerDataProvider.getInstance(),
                entity, m_metadataBuilder, m_filterToSQL, m_filterExecutor, m_aggregationExecutor,
                hints, (IJDBCQueryBuilder) builder,
                isReadOnly, isVolatile);
    }

    /**
     * Get a JDBCQueryTableDefinition.
     * @param query The JDBC query string.
     * @param hints The column hints.
     * @param isVolatile Is volatile.
     * @return The JDBC query table definition.
     */
    @Override
    public JDBCNamedQueryTableDefinition createNamedQueryTableDefinition(final String query,
                                              final List<ColumnHint> hints, final boolean isVolatile) {
        return new JDBCNamedQueryTableDefinition(query, hints, SQLServerDataProvider.getInstance(),
                m_filterToSQL, m_filterExecutor, isVolatile)
                .setTableMetadataBuilder(m_queryTableMetadataBuilder);
    }

    /**
     * Check if join search is supported for the given tables.
     *
     * @param tables The tables to join.
     * @return true if join search is supported false otherwise.
     */
    @Override
    public boolean supportsSearch(final List<IDataSourceTable> tables) {
        return JDBCUtilities.supportsJoinSearch(tables);
    }

    /**
     * Execute a search.
     *
     * @param search           The search.
     * @param tableSpecifications The table specifications list.
     * @param parameters       The parameters.
     * @param properties       The cursor properties.
     * @param tables           The list of join tables to include in the join.
     * @param tableMap         The mapping of table aliases to data source tables.
     * @return The cursor.
     */
    @Override
    public ICursor search(final ISearch search, final TableSpecificationList tableSpecifications,
                          final List<BoundParameter> parameters,
                          final Map<CursorProperties, Object> properties, final List<ITable> tables,
                          final Map<String, IDataSourceTable> tableMap) {
        final Connection connection = obtainConnection();
        // On success the connection is handed over to the returned cursor and must stay open; it
        // is closed here only when the search throws.
        try {
            return JDBCUtilities.executeSearch(search, tableSpecifications, properties,
                    tables, m_aggregationExecutor, m_filterExecutor, connection, this);
        }
        catch(Exception e) {
            DbUtils.closeQuietly(connection);
            throw e;
        }
    }

    /**
     * Narrows the given filter capabilities to the geometry and attribute join operators supported by SQL Server.
     * @param filterCapabilities The generic filter capabilities.
     * @return The modified filter capabilities.
     */
    @Override
    public FilterCapabilities modifyFilterCapabilities(final FilterCapabilities filterCapabilities) {
        final FilterCapabilities.Builder builder = new FilterCapabilities.Builder(filterCapabilities);
        final GeometryJoinFilterCapability geometryJoinFilterCapability =
                GeometryJoinFilterCapability.build(new GeometryOperator[]{
                GeometryOperator.CONTAINS,
                GeometryOperator.CONTAINS_CENTROID,
                GeometryOperator.CROSSES,
                GeometryOperator.DISJOINT,
                GeometryOperator.EQUALS,
                GeometryOperator.INTERSECTS,
                GeometryOperator.INTERSECTS_ENVELOPE,
                GeometryOperator.ENVELOPES_INTERSECT,
                GeometryOperator.OVERLAPS,
                GeometryOperator.TOUCHES,
                GeometryOperator.WITHIN,
        });
        builder.setGeometryJoinFilterCapability(geometryJoinFilterCapability);
        final AttributeJoinFilterCapability attributeJoinFilterCapability =
                AttributeJoinFilterCapability.build(ComparisonOperator.values());
        builder.setAttributeJoinFilterCapability(attributeJoinFilterCapability);
        return builder.build();
    }
}
