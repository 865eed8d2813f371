/*
 * Connects the provider's table and search model to an Oracle database over JDBC. The constructor
 * resolves a connection provider, wrapping plain driver-manager definitions in a pooling one. It
 * also builds the shared syntax support, filter-to-SQL translator, filter and aggregation
 * executors and metadata builders, and reads the server product version once. Table definitions
 * created here carry those shared collaborators. openTable turns a definition into a cached table
 * while holding a lock, and reads metadata on a short-lived connection. Searches run on a fresh
 * connection that is closed here only when execution throws. close releases both support objects
 * and unregisters this instance from the provider.
 */
package com.zalberio.midev.dp.jdbc.oracle;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.data.DataSourceNamespace;
import com.zalberio.midev.data.ICursor;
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
import com.zalberio.midev.dp.jdbc.IAggregationExecutor;
import com.zalberio.midev.dp.jdbc.IAttributeDefinitionProvider;
import com.zalberio.midev.dp.jdbc.IFilterExecutor;
import com.zalberio.midev.dp.jdbc.IJDBCDataSource;
import com.zalberio.midev.dp.jdbc.IJDBCMetadataBuilder;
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
import com.zalberio.midev.language.aggregation.AggregatingSearch;
import com.zalberio.midev.language.filter.AttributeJoinFilterCapability;
import com.zalberio.midev.language.filter.ComparisonOperator;
import com.zalberio.midev.language.filter.FilterCapabilities;
import com.zalberio.midev.language.filter.GeometryJoinFilterCapability;
import com.zalberio.midev.language.filter.GeometryOperator;
import com.zalberio.midev.language.misql.TableSpecificationList;
import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.MapInfoRuntimeException;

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
import org.apache.commons.lang3.StringUtils;

/**
 * Oracle data source implementation.
 *
 * @exclude
 */
public final class OracleDataSource implements IJDBCDataSource, IDataSourceSearchable
{

    private static final Logger LOG = Logger.getInstance(OracleDataSource.class);

    /**
     * Used only when a DriverManagerConnectionDefinition has to be wrapped in a pooling
     * definition.
     */
    private static final String DRIVER_CLASS_NAME = "oracle.jdbc.OracleDriver";

    private final JDBCDataSourceDefinition m_dataSourceDefinition;

    private final DataSourceSupport m_dataSourceSupport;

    private final JDBCDataSourceSupport m_jdbcDataSourceSupport;

    private final IFilterExecutor m_filterExecutor;

    private final IAggregationExecutor m_aggregationExecutor;

    private final IJDBCMetadataBuilder m_metadataBuilder;
    
    private final JDBCQueryTableMetadataBuilder m_queryTableMetadataBuilder;
     
    /**
     * Held for the whole of openTable, so the cache lookup and the insert after a miss happen as
     * one step. A second caller with the same key waits, then finds the table already cached.
     */
    private final Lock m_lock;

    /**
     * One instance is shared by the filter executor, the aggregation query builder and every table
     * definition this class creates.
     */
    private final OracleFilterToSQL m_filterToSql;

    /**
     * Construction obtains one connection to read the product version, so it needs a reachable
     * database.
     */
    OracleDataSource(JDBCDataSourceDefinition dataSourceDefinition)
    {
        IJDBCConnectionDefinition connectionDefinition = dataSourceDefinition.getConnectionDefinition();
        if (connectionDefinition instanceof DriverManagerConnectionDefinition) {
            // Wrap plain driver manager definitions in a pooling definition for the Oracle driver.
            connectionDefinition = new PoolingDriverManagerConnectionDefinition((DriverManagerConnectionDefinition)connectionDefinition, DRIVER_CLASS_NAME);
        }
        // The provider is resolved from the possibly wrapped definition, so pooling applies to
        // every later obtainConnection call.
        IJDBCConnectionProvider connectionProvider = JDBCDataSourceSupport.getConnectionProvider(connectionDefinition);
        JDBCConnectionProperties connectionProperties = JDBCDataSourceSupport.getConnectionProperties(connectionProvider);
        // Syntax support combines the connection's properties with the definition's syntax
        // settings. Filter translation and attribute definitions use it for SQL text.
        ISyntaxSupport syntaxSupport = new SyntaxSupport(connectionProperties, dataSourceDefinition.getSyntaxDefinition());

        m_dataSourceDefinition = dataSourceDefinition;

        m_filterToSql = new OracleFilterToSQL(syntaxSupport);
        m_filterExecutor = new OracleFilterExecutor(m_filterToSql);        

        OracleAggregationQueryBuilder oraAggQueryBuilder = new OracleAggregationQueryBuilder(m_filterToSql);
        m_aggregationExecutor = new AggregationExecutor(oraAggQueryBuilder);

        m_dataSourceSupport = new DataSourceSupport(dataSourceDefinition, LOG.getBaseLogger());
        m_jdbcDataSourceSupport = new JDBCDataSourceSupport(dataSourceDefinition, connectionProperties, connectionProvider);

        // This connection is used only for the version lookup and is closed in the finally block
        // even if that lookup throws.
        Connection connection = m_jdbcDataSourceSupport.obtainConnection();
        int productVersion;
        try {
            productVersion = JdbcDataAccessUtilities.getProductVersion(connection);
        }
        finally {
            DbUtils.closeQuietly(connection);
        }

        // The version read above is passed in here, so named-table attribute definitions can
        // depend on the server release.
        IAttributeDefinitionProvider attributeDefinitionProvider = new OracleAttributeDefinitionProvider(syntaxSupport, productVersion,
            LOG);
        m_metadataBuilder = new JDBCTableMetadataBuilder()
            .setLanguageCapabilitiesProvider(OracleLanguageCapabilitiesProvider.getInstance())
            .setCursorCapabilitiesProvider(OracleCursorCapabilitiesProvider.getInstance())
            .setIndicesProvider(OracleIndicesProvider.getInstance())
            .setAttributeDefinitionProvider(attributeDefinitionProvider);
        // Query tables use their own builder with query-specific language capabilities and
        // attribute definitions, and set no cursor or index providers.
        m_queryTableMetadataBuilder =  new JDBCQueryTableMetadataBuilder()
                .setLanguageCapabilitiesProvider(OracleQueryLanguageCapabilitiesProvider.getInstance())
                .setAttributeDefinitionProvider(OracleJDBCQueryAttributeDefinitionProvider.getInstance());
        
        m_lock = new ReentrantLock();
    }

    /**
     * Opens through the shared cached path with default settings: no hints, writable and volatile.
     */
    public IDataSourceTable openTable(String schema, String table)
    {
        ITableDefinition tableDef = createNamedTableDefinition(schema, table);
        return openTable(tableDef);
    }

    /**
     * The query definition is handled by the query branch of openTable(ITableDefinition), not by
     * the named-table cache path.
     */
    public IDataSourceTable openTable(String query, List<ColumnHint> columnHints, boolean isVolatile)
    {
        ITableDefinition tableDef = createNamedQueryTableDefinition(query, columnHints, isVolatile);
        return openTable(tableDef);
    }
    
    @Override
    public JDBCNamedTableDefinition createNamedTableDefinition(String schema, String tableName)
    {
        // Defaults are the same as in the five-argument overload: empty hints, not read-only and
        // volatile.
        return createNamedTableDefinition(schema, tableName, Collections.emptyList(), false, true);
    }
    
    @Override
    public JDBCNamedTableDefinition createNamedTableDefinition(String schema, String tableName, List<ColumnHint> hints)
    {
        return createNamedTableDefinition(schema, tableName, hints, false, true);
    }
            
    @Override
    public JDBCNamedTableDefinition createNamedTableDefinition(
        String schema, String tableName, List<ColumnHint> hints, boolean isReadOnly, boolean isVolatile)
    {
        // A null table name is rejected, while a null or empty schema is allowed.
        ArgumentValidator.assertNotNullReference("table", tableName);
        // Only the schema is upper-cased, so "scott" becomes "SCOTT" and both "" and null become
        // null. The table name is kept exactly as passed.
        schema = StringUtils.isNotEmpty(schema) ? schema.toUpperCase() : null;
        
        DataSourceNamespace namespace = new DataSourceNamespace(null, schema);
        // The entity is always typed "TABLE". Views are told apart only later, when openTable
        // checks the database.
        DataSourceEntityDescription entity = new DataSourceEntityDescription(namespace, tableName, "TABLE");
        
        return new JDBCNamedTableDefinition(OracleDataProvider.getInstance(), entity, m_metadataBuilder, m_filterToSql, m_filterExecutor,
            m_aggregationExecutor, hints, isReadOnly, isVolatile);
    }

    public JDBCNamedQueryTableDefinition createNamedQueryTableDefinition(String query, List<ColumnHint> columnHints,
            boolean isVolatile)
    {       
        // Unlike named definitions, no aggregation executor is passed, and the query metadata
        // builder is attached afterwards.
        return new JDBCNamedQueryTableDefinition(query, columnHints, OracleDataProvider.getInstance(), m_filterToSql, m_filterExecutor,
                isVolatile).setTableMetadataBuilder(m_queryTableMetadataBuilder);
    }
    
    @Override
    public JDBCDataSourceDefinition getDefinition()
    {
        return m_dataSourceDefinition;
    }

    @Override
    public void close()
    {
        // Closes the generic support first, then the JDBC support, then removes this instance from
        // the provider's registry.
        m_dataSourceSupport.close();
        m_jdbcDataSourceSupport.close();
        OracleDataProvider.removeDataSource(this);
    }

    @Override
    public boolean isClosed()
    {
        // Closed state is tracked only by DataSourceSupport.
        return m_dataSourceSupport.isClosed();
    }

    @Override
    public IDataSourceTable openTable(ITableDefinition tableDefinition)
    {
        // Checked before locking. The cast on the next line is outside the try, so a definition
        // that is not a JDBC one fails with an unwrapped ClassCastException.
        m_dataSourceSupport.assertNotClosed();
        final IJDBCTableDefinition jdbcTableDefinition = (IJDBCTableDefinition)tableDefinition;
        
        m_lock.lock();
        try {
            try {
                // The key is derived from the definition, so equal definitions share one cache
                // entry.
                DataSourceSupport.IKey key = JDBCDataSourceSupport.createKey(jdbcTableDefinition);

                // Query definitions skip the lookup below because the two-argument overload
                // applies its own volatile-replacement rule.
                if (jdbcTableDefinition instanceof JDBCNamedQueryTableDefinition) {
                     return openTable((JDBCNamedQueryTableDefinition)jdbcTableDefinition, key);
                }

                // A cache hit returns the existing table without opening a connection.
                IDataSourceTable table = m_dataSourceSupport.getCachedTable(key);
                if (table == null) {
                    if (jdbcTableDefinition instanceof JDBCNamedTableDefinition) {
                        table = openTable((JDBCNamedTableDefinition)jdbcTableDefinition);
                        // Tables are added to the cache even when they are wrapped as
                        // non-cacheable views.
                        m_dataSourceSupport.add(key, table);
                    }
                    else {
                        // This exception is caught just below, logged and rethrown unchanged, not
                        // wrapped a second time.
                        throw new MapInfoRuntimeException("Unknown IJDBCTableDefinition: " + tableDefinition.getClass().getName());
                    }
                }
                return table;
            }
            catch (MapInfoRuntimeException mre) {
                LOG.error(mre);
                throw mre;
            }
            catch (Exception e) {
                // Other failures, such as SQLException from metadata reads, are logged and wrapped
                // with their message and cause.
                LOG.error(e);
                throw new MapInfoRuntimeException(e.getMessage(), e);
            }
        }
        finally {
            m_lock.unlock();
        }
    }

    /**
     * The connection is closed by try-with-resources once the table's metadata has been read.
     */
    private IDataSourceTable openTable(JDBCNamedTableDefinition namedTableDefinition) throws SQLException
    {
        try (Connection connection = obtainConnection()) 
        {
            IDataSourceTable table;
            DataSourceEntityDescription entityDescription = namedTableDefinition.getEntityDescription();
            String tableName = entityDescription.getEntityName();
            String schema = entityDescription.getNamespace().getSchema();            
            // The read-only flag comes from the definition; query tables below always pass true.
            JDBCTable jdbcTable = JDBCTableFactory.create(connection, namedTableDefinition, namedTableDefinition.isReadOnly(), this);
            table = m_jdbcDataSourceSupport.createXYTable(new OracleTable(jdbcTable));

            // Views get a NonCacheableTableWrapper, and the check uses the upper-cased schema and
            // the table name as given.
            if (OracleUtilities.isView(schema, tableName, connection)) {
                table = new NonCacheableTableWrapper(table);
            }
            
            return table;
        }
    }
    
    /**
     * Reuses the first table cached under the key. If the definition is volatile, that table is
     * replaced by a freshly opened one; with no cached table, one is opened and cached.
     */
    private IDataSourceTable openTable(JDBCNamedQueryTableDefinition jdbcTableDefinition, DataSourceSupport.IKey key)
            throws SQLException
    {
        IDataSourceTable table;
        Collection<IDataSourceTable> tables = m_dataSourceSupport.get(key);
        // An empty collection yields null, which sends control to the open-and-add branch.
        table = tables.stream().findFirst().orElse(null);
         
        if (table != null) {
            //If the table is volatile, dispose of the old table and create a new one
            if (jdbcTableDefinition.isVolatile()) { 
                // The stale table is removed before the new one is added under the same key.
                m_dataSourceSupport.remove(table);
                table = openTable(jdbcTableDefinition);
                m_dataSourceSupport.add(key, table);
            }
        }
        else {
            table = openTable(jdbcTableDefinition);
            m_dataSourceSupport.add(key, table);
        }
        
        return table;
    }
    
    private IDataSourceTable openTable(JDBCNamedQueryTableDefinition queryTableDefinition) throws SQLException
    {
        try (final Connection connection = obtainConnection()) {
            // Query tables are always opened read-only and are not passed through createXYTable.
            JDBCTable jdbcTable = JDBCTableFactory.create(connection, queryTableDefinition, true, this);
            return new OracleTable(jdbcTable);
        }        
    }
    
    @Override
    public Iterator<IDataSourceTable> iterator()
    {
        return m_dataSourceSupport.iterator();
    }

    @Override
    public Connection obtainConnection()
    {
        return m_jdbcDataSourceSupport.obtainConnection();
    }

    @Override
    public IAttributeValueHandlerFactory getAttributeValueHandlerFactory()
    {
        return m_dataSourceDefinition.getAttributeValueHandlerFactory();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public JDBCConnectionProperties getConnectionProperties()
    {
        return m_jdbcDataSourceSupport.getConnectionProperties();
    }

    @Override
    public boolean supportsSearch(List<IDataSourceTable> tables)
    {
        return JDBCUtilities.supportsJoinSearch(tables);
    }

    @Override
    public ICursor search(
        ISearch search,
        TableSpecificationList tableSpecifications,
        List<BoundParameter> parameters,
        Map<CursorProperties, Object> cursorProperties,
        List<ITable> tableList,
        Map<String, IDataSourceTable> tableMap)
    {
        if (search instanceof AggregatingSearch) {
            // The check runs before a connection is obtained, so returning null here opens
            // nothing.
            if (OracleAggregatingSearchSplitter.isSplitSearch((AggregatingSearch)search)) {
                return null;   // Split aggregating searches are not executed by this data source.
            }
        }
        // On success the connection is left open. Only if executeSearch throws is it closed, and
        // the exception is then rethrown unchanged.
        final Connection connection = obtainConnection();
        try {
            return JDBCUtilities.executeSearch(
                search, tableSpecifications, cursorProperties, tableList, m_aggregationExecutor, m_filterExecutor, connection, this);
        }
        catch (Exception e) {
            DbUtils.closeQuietly(connection);
            throw e;
        }
    }

    @Override
    public FilterCapabilities modifyFilterCapabilities(FilterCapabilities filterCapabilities)
    {
        // Seeding the builder with the incoming capabilities keeps them all and replaces only the
        // two join capabilities set below.
        FilterCapabilities.Builder builder = new FilterCapabilities.Builder(filterCapabilities);

        // Ten geometry operators, including both envelope-intersection forms, are allowed in
        // geometry joins.
        GeometryJoinFilterCapability geometryJoinFilterCapability =
            GeometryJoinFilterCapability.build(
                GeometryOperator.CONTAINS,
                GeometryOperator.CROSSES,
                GeometryOperator.DISJOINT,
                GeometryOperator.EQUALS,
                GeometryOperator.INTERSECTS,
                GeometryOperator.INTERSECTS_ENVELOPE,
                GeometryOperator.ENVELOPES_INTERSECT,
                GeometryOperator.OVERLAPS,
                GeometryOperator.TOUCHES,
                GeometryOperator.WITHIN);
        builder.setGeometryJoinFilterCapability(geometryJoinFilterCapability);

        AttributeJoinFilterCapability attributeJoinFilterCapability =
            AttributeJoinFilterCapability.build(ComparisonOperator.values());
        builder.setAttributeJoinFilterCapability(attributeJoinFilterCapability);

        return builder.build();
    }
}
