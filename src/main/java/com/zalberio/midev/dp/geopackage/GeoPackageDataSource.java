/*
 * Opens GeoPackage files as JDBC data sources and hands out tables backed by them. The constructor
 * reads connection properties from the driver and builds one filter-to-SQL translator, which the
 * filter and aggregation executors and every table definition created here all share. It then
 * passes itself to GeoPackageValidator. Each connection from obtainConnection gets the GeoPackage
 * SQL functions before it is returned, either as Java functions or from a native library.
 * openTable caches named tables by key under a lock and wraps views. close shuts down the table
 * store and the connections, then unregisters this source from the provider.
 */
package com.zalberio.midev.dp.geopackage;

import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.data.ITableDefinition;
import com.zalberio.midev.dbms.jdbc.IJDBCConnectionDefinition;
import com.zalberio.midev.dbms.jdbc.IJDBCConnectionProvider;
import com.zalberio.midev.dbms.jdbc.JDBCConnectionProperties;
import com.zalberio.midev.dp.DataSourceSupport;
import com.zalberio.midev.dp.common.ColumnHint;
import com.zalberio.midev.dp.file.FileConnectionDefinition;
import com.zalberio.midev.dp.geopackage.exception.CannotWriteException;
import com.zalberio.midev.dp.geopackage.exception.GeoPackageDataAccessException;
import com.zalberio.midev.dp.geopackage.exception.GeoPackageSpatialExtensionException;
import com.zalberio.midev.dp.geopackage.exception.UnknownTableDefinitionException;
import com.zalberio.midev.dp.jdbc.AggregationExecutor;
import com.zalberio.midev.dp.jdbc.FilterToSQL;
import com.zalberio.midev.dp.jdbc.IAggregationExecutor;
import com.zalberio.midev.dp.jdbc.IFilterExecutor;
import com.zalberio.midev.dp.jdbc.IJDBCDataSource;
import com.zalberio.midev.dp.jdbc.IJDBCMetadataBuilder;
import com.zalberio.midev.dp.jdbc.IJDBCTableDefinition;
import com.zalberio.midev.dp.jdbc.JDBCDataProviderRuntimeException;
import com.zalberio.midev.dp.jdbc.JDBCDataSourceDefinition;
import com.zalberio.midev.dp.jdbc.JDBCDataSourceSupport;
import com.zalberio.midev.dp.jdbc.JDBCNamedQueryTableDefinition;
import com.zalberio.midev.dp.jdbc.JDBCNamedTableDefinition;
import com.zalberio.midev.dp.jdbc.JDBCTable;
import com.zalberio.midev.dp.jdbc.JDBCTableFactory;
import com.zalberio.midev.dp.jdbc.NonCacheableTableWrapper;
import com.zalberio.midev.dp.jdbc.core.IAttributeValueHandlerFactory;
import com.zalberio.midev.dp.jdbc.core.ISyntaxSupport;
import com.zalberio.midev.dp.jdbc.core.JDBCUtilities;
import com.zalberio.midev.dp.jdbc.core.SyntaxSupport;
import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.MapInfoRuntimeException;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.dbutils.DbUtils;

/**
 * GeoPackage data source.
 */
public final class GeoPackageDataSource implements IJDBCDataSource {

    private static final Logger LOG = Logger.getInstance(GeoPackageDataSource.class);

    /**
     * Entry point passed as the second argument of SQLite's load_extension when the native library
     * is used.
     */
    private static final String LUCIAD_LIBGPKG_ENTRY_POINT = "sqlite3_gpkg_init";

    /**
     * Holds the open-table store and the closed flag that openTable, iterator and close work
     * against.
     */
    private final DataSourceSupport m_dataSourceSupport;
    /**
     * Holds the connection provider and the connection properties built in the constructor, and
     * hands out connections.
     */
    private final JDBCDataSourceSupport m_jdbcDataSourceSupport;

    private final IJDBCMetadataBuilder m_metadataBuilder;
    private final FilterToSQL m_filterToSQL;
    private final IFilterExecutor m_filterExecutor;
    private final IAggregationExecutor m_aggregationExecutor;

    /**
     * Serialises openTable so that two callers cannot both miss the cache and each create and add
     * a table for the same key.
     */
    private final Lock m_lock;

    /**
     * Runs once when the class is initialised. If the SQLite driver class is absent, the unchecked
     * exception thrown here fails class initialisation, and later uses of this class then fail as
     * well.
     */
    static
    {
        try {
            // Make sure the SQLite JDBC driver is loaded.
            Class.forName( "org.sqlite.JDBC" );
        } catch (ClassNotFoundException ex) {
            LOG.error(ex);
            throw new GeoPackageDataAccessException(ex.getMessage(), ex);
        }
    }

    /*
     * Package private constructor: data source should be retrieved by the data provider
     */
    GeoPackageDataSource(GeoPackageDataSourceDefinition geopackageDataSourceDefinition) {
        JDBCDataSourceDefinition dataSourceDefinition = geopackageDataSourceDefinition.getJDBCDataSourceDefinition();
        IJDBCConnectionDefinition connectionDefinition = dataSourceDefinition.getConnectionDefinition();
        final IJDBCConnectionProvider connectionProvider = JDBCDataSourceSupport.getConnectionProvider(connectionDefinition);
        final JDBCConnectionProperties connectionProperties;
        try {
            // The cast below holds because GeoPackageDataSourceDefinition always builds a
            // GeoPackageConnectionDefinition. Failures are rewritten to point at a missing file or
            // an unwritable directory.
            connectionProperties = createConnectionProperties(connectionProvider);
        }
        catch (Exception ex) {
            throw createExceptionWithProperMessage(ex, (GeoPackageConnectionDefinition) connectionDefinition);
        }
        final ISyntaxSupport syntaxSupport = new SyntaxSupport(connectionProperties, dataSourceDefinition.getSyntaxDefinition());
        // This single translator instance feeds the filter executor, the aggregation query builder
        // and, through createNamedTableDefinition, every table definition.
        m_filterToSQL = new GeoPackageFilterToSQL(syntaxSupport);
        m_filterExecutor = new GeoPackageFilterExecutor(m_filterToSQL);
        m_aggregationExecutor = new AggregationExecutor(new GeoPackageAggregationQueryBuilder(m_filterToSQL));

        m_dataSourceSupport = new DataSourceSupport(geopackageDataSourceDefinition, LOG.getBaseLogger());

        m_jdbcDataSourceSupport = new JDBCDataSourceSupport(dataSourceDefinition, connectionProperties, connectionProvider);
        m_metadataBuilder = new GeoPackageTableMetadataBuilder();

        // m_lock is assigned only after this call, so validation must not reach openTable; it
        // would find the lock still null.
        GeoPackageValidator.validateGeoPackage(this);

        m_lock = new ReentrantLock();
    }

    @Override
    public GeoPackageDataSourceDefinition getDefinition() {
        return (GeoPackageDataSourceDefinition) m_dataSourceSupport.getDataSourceDefinition();
    }

    /**
     * Order: cached tables first, then the JDBC connection support, then removal of this
     * definition from the provider's registry.
     */
    public void close() {
        m_dataSourceSupport.close();
        m_jdbcDataSourceSupport.close();
        GeoPackageDataProvider.removeDataSource(getDefinition());
    }

    public boolean isClosed() {
        return m_dataSourceSupport.isClosed();
    }

    /**
     * Fails at once if closed. A definition that is not an IJDBCTableDefinition fails at the cast
     * before the lock is taken. A JDBC definition of any other kind than a named table is rejected
     * inside the lock. A cached table for the same key is returned without touching the database.
     */
    public IDataSourceTable openTable(ITableDefinition tableDefinition) {
        m_dataSourceSupport.assertNotClosed();

        final IJDBCTableDefinition jdbcTableDefinition = (IJDBCTableDefinition) tableDefinition;
        IDataSourceTable iDataSourceTable;
        m_lock.lock();
        try {
            final DataSourceSupport.IKey key = JDBCDataSourceSupport.createKey(jdbcTableDefinition);
            if (jdbcTableDefinition instanceof JDBCNamedTableDefinition) {
                iDataSourceTable = m_dataSourceSupport.getCachedTable(key);
                final JDBCNamedTableDefinition namedTableDefinition = (JDBCNamedTableDefinition) jdbcTableDefinition;
                if (iDataSourceTable == null) {
                    // The connection is only used to build the table and check for a view, and is
                    // closed when this block ends.
                    try (var connection = obtainConnection()){
                        final JDBCTable jdbcTable = JDBCTableFactory.create(connection,
                                jdbcTableDefinition,
                                namedTableDefinition.isReadOnly(),
                                this);
                        iDataSourceTable = new GeoPackageTable(jdbcTable);
                        boolean isView = isView(connection, namedTableDefinition);
                        if (isView) {
                            // Views are not cached
                            iDataSourceTable = new NonCacheableTableWrapper(iDataSourceTable);
                        }
                        // Views are stored too, but inside the non-cacheable wrapper.
                        m_dataSourceSupport.add(key, iDataSourceTable);
                    }
                }
            }
            else {
                throw new UnknownTableDefinitionException(tableDefinition.getClass().getName());
            }
        }
        catch (MapInfoRuntimeException mre) {
            LOG.error(mre);
            throw mre;
        }
        catch (Exception e) {
            LOG.error(e);
            throw new MapInfoRuntimeException(e.getMessage(), e);
        }
        finally {
            m_lock.unlock();
        }

        return iDataSourceTable;
    }

    /**
     * Uses the default overload: no column hints, writable, volatile.
     */
    public IDataSourceTable openTable(String schema, String table) {
        // Now create a definition for the table, and open it, returning the result
        final JDBCNamedTableDefinition tableDef = createNamedTableDefinition(schema, table);
        return openTable(tableDef);
    }

    /**
     * Returns true when sqlite_master has a view of that name. Single quotes are doubled before
     * the name is embedded in the SQL, so O'Brien becomes 'O''Brien'. A null name becomes the text
     * null in the query.
     */
    private static boolean isView(Connection connection, JDBCNamedTableDefinition namedTableDefinition) {
        DataSourceEntityDescription entityDescription = namedTableDefinition.getEntityDescription();
        final String tablename = entityDescription.getEntityName();
        final String escapedTablename = tablename == null ? null : tablename.replace("'", "''");
        final String sql = "select name from sqlite_master where name='" + escapedTablename + "' and type='view'";
        ResultSet resultSet = JDBCUtilities.executeSelect(connection, sql, null, false);
        try {
            return resultSet.next();
        } catch (SQLException ex) {
            LOG.error(ex);
            throw new JDBCDataProviderRuntimeException(ex.getMessage(), ex);
        } finally {
            DbUtils.closeQuietly(resultSet);
        }
    }

    /**
     * Every connection handed out, including those used internally by openTable and
     * getTableDefinitions, has the spatial functions loaded first. Any failure is rewritten by
     * createExceptionWithProperMessage.
     */
    @Override
    public Connection obtainConnection() {
        try {
            // Obtain the connection first.
            Connection connection = m_jdbcDataSourceSupport.obtainConnection();
            // Load the DLL with GeoPackage functions (and spatial functions)
            loadSpatialExtention(connection);
            return connection;
        }
        catch (Exception ex) {
            GeoPackageConnectionDefinition connDef = (GeoPackageConnectionDefinition)getDefinition().getJDBCDataSourceDefinition().getConnectionDefinition();
            throw createExceptionWithProperMessage(ex, connDef);
        }
    }

    /**
     * The file state decides the error reported. If the file does not exist, the original error is
     * replaced by a FileNotFoundException naming its path. If it exists but its parent directory
     * is not writable, it is replaced by CannotWriteException. Otherwise the original is kept.
     * Unchecked exceptions are returned as they are; checked ones, such as the
     * FileNotFoundException, are wrapped in RuntimeException.
     */
    private static RuntimeException createExceptionWithProperMessage(Exception ex, GeoPackageConnectionDefinition connectionDefinition) {
        File databaseFile = new File(connectionDefinition.getDirectory(), connectionDefinition.getFileName());
        if (!databaseFile.exists()) {
            ex = new FileNotFoundException(databaseFile.getPath());
        }
        else if (!Files.isWritable(databaseFile.getAbsoluteFile().getParentFile().toPath())) {
            ex = new CannotWriteException(databaseFile.getAbsoluteFile().getParent());
        }

        if (ex instanceof RuntimeException) {
            return (RuntimeException)ex;
        }

        return new RuntimeException(ex);
    }

    /**
     * The GeoPackageDataProvider.GPKG_LIB_DIR_SYSTEM_PROPERTY system property chooses the route.
     * When it is unset, Java functions are registered. When it is set, the library path from the
     * provider is loaded through a SELECT load_extension('<path>', 'sqlite3_gpkg_init') query.
     * Either failure becomes GeoPackageSpatialExtensionException. The same connection is returned.
     */
    private Connection loadSpatialExtention(Connection connection)
    {
        // Without a configured directory for the native extension, its SQL functions are
        // registered as Java functions on the connection instead.
        if (System.getProperty(GeoPackageDataProvider.GPKG_LIB_DIR_SYSTEM_PROPERTY) == null)
        {
            try
            {
                GeoPackageSQLFunctions.register(connection);
            }
            catch (SQLException ex)
            {
                throw new GeoPackageSpatialExtensionException(ex);
            }
            return connection;
        }
        String spatialExtn = GeoPackageDataProvider.getSpatialExtensionLibPath();
        LOG.debug("Loading Geopackage extension: " + spatialExtn);
        final StringBuilder loadExtn = new StringBuilder()
                .append("SELECT load_extension('")
                .append(spatialExtn)
                .append("', '")
                .append(LUCIAD_LIBGPKG_ENTRY_POINT)
                .append("')");

        try
        {
            JDBCUtilities.executeSelect(connection, loadExtn.toString(), null, false);
        }
        catch (Exception ex)
        {
            throw new GeoPackageSpatialExtensionException(ex);
        }

        return connection;
    }

    /**
     * Iterates the tables held by the same store that openTable adds to.
     */
    public Iterator<IDataSourceTable> iterator() {
        return m_dataSourceSupport.iterator();
    }

    public IAttributeValueHandlerFactory getAttributeValueHandlerFactory() {
        return getDefinition().getJDBCDataSourceDefinition().getAttributeValueHandlerFactory();
    }

    public JDBCConnectionProperties getConnectionProperties() {
        return m_jdbcDataSourceSupport.getConnectionProperties();
    }

    /**
     * The short overloads default to an empty hint list, not read-only, and volatile.
     */
    public JDBCNamedTableDefinition createNamedTableDefinition(final String schema, final String tableName) {
        return createNamedTableDefinition( schema, tableName, Collections.<ColumnHint>emptyList() );
    }

    public JDBCNamedTableDefinition createNamedTableDefinition(final String schema, final String tableName, final List<ColumnHint> hints)
    {
        return createNamedTableDefinition(schema, tableName, hints, false, true);
    }

    public JDBCNamedTableDefinition createNamedTableDefinition(final String schema,
                                                               final String tableName,
                                                               final List<ColumnHint> hints,
                                                               final boolean isReadOnly,
                                                               final boolean isVolatile) {
        ArgumentValidator.assertNotNullReference( "table", tableName );

        // A null connection definition yields a null directory; the file name always comes from
        // the data source definition.
        final FileConnectionDefinition connectionDef = getDefinition().getConnectionDefinition();
        final File directory = connectionDef != null ? connectionDef.getDirectory() : null;
        return new GeoPackageNamedTableDefinition(directory, getDefinition().getFileName(), schema, tableName, m_metadataBuilder, m_filterToSQL, m_filterExecutor, m_aggregationExecutor, hints, isReadOnly, isVolatile);
    }

    /**
     * Query-based tables are not supported; this always throws.
     */
    public JDBCNamedQueryTableDefinition createNamedQueryTableDefinition(final String query, List<ColumnHint> hints, boolean isReadOnly) {
        throw new UnsupportedOperationException();
    }

    // Copies the driver's connection properties, using a double quote as the identifier quote character.
    private static JDBCConnectionProperties createConnectionProperties(IJDBCConnectionProvider connectionProvider)
    {
        JDBCConnectionProperties connectionProperties = JDBCDataSourceSupport.getConnectionProperties(connectionProvider);

        // The catalog is passed only when the driver reports that it uses catalogs, otherwise
        // null.
        return new JDBCConnectionProperties(
                connectionProperties.isReadOnly(),
                connectionProperties.getUserName(),
                connectionProperties.getIdentifierSeparator(),
                "\"",
                connectionProperties.getProductName(),
                connectionProperties.getProductVersion(),
                connectionProperties.supportsStoredProcedures(),
                connectionProperties.usesCatalogs() ? connectionProperties.getCatalog() : null
        );
    }

    /**
     * Retrieves table definitions for all the tables in this data source
     *
     * @return a list of table definitions, with one definition for each table in the
     * data source
     */
    public List<ITableDefinition> getTableDefinitions() {
        // Builds one definition per row of gpkg_contents, in the order the query returns them,
        // with a null schema and the default hints and flags. Both the connection and the result
        // set are closed. A SQLException is rethrown wrapped in RuntimeException.
        List<ITableDefinition> tableDefinitions = new ArrayList<>();
        try (var connection = obtainConnection()){
            try (var resultSet = JDBCUtilities.executeSelect(connection, "SELECT table_name FROM gpkg_contents", null, false)) {
                while (resultSet.next()) {
                    final String tablename = resultSet.getString("table_name");
                    final GeoPackageNamedTableDefinition tableDefinition = (GeoPackageNamedTableDefinition) createNamedTableDefinition(null, tablename);
                    tableDefinitions.add(tableDefinition);
                }
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        return tableDefinitions;
    }

}
