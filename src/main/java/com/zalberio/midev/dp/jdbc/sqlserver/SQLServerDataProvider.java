package com.zalberio.midev.dp.jdbc.sqlserver;

import com.zalberio.midev.data.IDataSourceDefinition;
import com.zalberio.midev.dbms.jdbc.IJDBCConnectionDefinition;
import com.zalberio.midev.dbms.jdbc.JDBCConnectionDefinitionFactory;
import com.zalberio.midev.dp.jdbc.IJDBCDataProvider;
import com.zalberio.midev.dp.jdbc.JDBCDataSourceDefinition;
import com.zalberio.midev.dp.jdbc.core.IAttributeValueHandlerFactory;
import com.zalberio.midev.metadata.Metadata;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides access to a Microsoft SQL Server database through JDBC. This class
 * opens Microsoft SQL Server data sources and creates their definitions.
 */
public final class SQLServerDataProvider implements IJDBCDataProvider {

    /**
     * The unique attribute value handler factory for Microsoft SQL Server.
     */
    private static final IAttributeValueHandlerFactory DEFAULT_ATTRIBUTE_VALUE_HANDLER_FACTORY = SQLServerAttributeValueHandlerFactory
            .getInstance();
    /**
     * Cache of SQL Server data source instances. The key for the map is the data
     * source definition, which is expected to have implemented equals and
     * hashcode correctly.
     */
    private static final Map<JDBCDataSourceDefinition, SQLServerDataSource> DATA_SOURCE_CACHE = new HashMap<JDBCDataSourceDefinition, SQLServerDataSource>(
            3);

    /**
     * The singleton instance of the data provider.
     */
    private static SQLServerDataProvider INSTANCE;

    /**
     * Private constructor. Prevents construction.
     */
    private SQLServerDataProvider() {
        // Do nothing.
    }

    /**
     * Gets a singleton instance of the SQLServer data provider.
     *
     * @return an instance of the SQLServer data provider.
     */
    public static SQLServerDataProvider getInstance() {
        // Lazy creation without a lock: two threads racing on the first call may each build an
        // instance, which is harmless only because the provider holds no instance state.
        if (INSTANCE == null) {
            INSTANCE = new SQLServerDataProvider();
        }
        return INSTANCE;
    }

    /**
     * Opens a cached SQL Server data source for a given data source definition.
     * Note that only one data source for each data source definition will be
     * allocated from the same factory. Thus, if a data source for a particular
     * definition has already been created from this factory, and not yet
     * disposed, then the same data source instance will be returned.
     *
     * @param dataSourceDefinition the definition for the data source to open.
     * @return the opened data source. Never returns null.
     */
    @Override
    public SQLServerDataSource openDataSource(final IDataSourceDefinition dataSourceDefinition) {
        // A null definition fails here, before the cast and before the cache lock is taken.
        ArgumentValidator.assertNotNullReference("dataSourceDefinition", dataSourceDefinition);
        // Any definition that is not a JDBCDataSourceDefinition makes this cast throw
        // ClassCastException.
        final JDBCDataSourceDefinition sqlServerDataSourceDefinition = (JDBCDataSourceDefinition)dataSourceDefinition;
        SQLServerDataSource dataSource;
        // Lookup and insert happen under one lock so two callers with equal definitions share one
        // data source instead of each creating their own.
        synchronized (DATA_SOURCE_CACHE) {
            // Search the cached data sources.
            dataSource = DATA_SOURCE_CACHE.get(sqlServerDataSourceDefinition);
            if (dataSource == null) {
                // Create a new SQL Server data source.
                dataSource = new SQLServerDataSource(sqlServerDataSourceDefinition);
                // Cache the data source.
                DATA_SOURCE_CACHE.put(sqlServerDataSourceDefinition, dataSource);
            }
        }
        // Equal definitions return the same instance until it is removed through removeDataSource.
        return dataSource;
    }

    /**
     * Creates a SQL Server data source definition instance.
     *
     * @param connectionDefinition the definition of connection to a JDBC data
     *            source which is about to be created.
     * @return the new data source definition instance. Never returns null.
     */
    public JDBCDataSourceDefinition createDataSourceDefinition(final IJDBCConnectionDefinition connectionDefinition) {
        // Empty metadata gives the default behaviour; two calls yield distinct but possibly equal
        // definitions, which matter only through equals for caching.
        return createDataSourceDefinition(connectionDefinition, new Metadata());
    }

    /**
     * Opens a SQL Server data source for a given JDBC connection definition,
     * using empty metadata and no session properties.
     *
     * @param connectionDefinition the definition of connection to a JDBC data
     *            source which is about to be created.
     * @return the data source instance. Never returns null.
     */
    public SQLServerDataSource openDataSource(final IJDBCConnectionDefinition connectionDefinition) {
        // An empty property map is passed because the session properties are ignored further down.
        return openDataSource(connectionDefinition, new Metadata(), new HashMap<String, Object>());
    }

    /**
     * Opens a SQL Server data source for a given JDBC connection definition.
     * The data source is taken from the cache of this provider if one exists
     * for the resulting data source definition.
     *
     * @param connectionDefinition the definition of connection to a JDBC data
     *            source which is about to be created.
     * @param metadata the metadata for the session, which may not be null. An
     *            empty metadata should be used if no session information is
     *            available in order to implement default behavior.
     * @param sessionProperties the map of session properties; not used by this
     *            provider.
     * @return the data source instance. Never returns null.
     */

    public SQLServerDataSource openDataSource(final IJDBCConnectionDefinition connectionDefinition,
            final Metadata metadata, final Map<String, Object> sessionProperties) {
        ArgumentValidator.assertNotNullReference("connectionDefinition", connectionDefinition);
        // sessionProperties is never read; only the connection definition and metadata decide
        // which cached data source is returned.
        return openDataSource(createDataSourceDefinition(connectionDefinition, metadata));
    }

    /**
     * Opens a SQL Server data source for a given JDBC URL and credentials.
     * The data source is taken from the cache of this provider if one exists
     * for the resulting data source definition.
     *
     * @param jdbcURL the JDBC URL to connect
     * @param username user name
     * @param password password of the user
     * @return the data source instance. Never returns null.
     */
    public SQLServerDataSource openDataSource(final String jdbcURL, final String username, final String password) {
        // The URL and credentials become part of the definition, so a different password for the
        // same URL yields a separate cache entry if the definition's equals compares them.
        final IJDBCConnectionDefinition connectionDefinition = JDBCConnectionDefinitionFactory.createByUrl(
                jdbcURL, username, password);
        return openDataSource(connectionDefinition);
    }

    /**
     * Creates an {@link JDBCDataSourceDefinition} for a given JDBC connection
     * definition. The created definition does not represent a connection to an
     * external data source. Instead, it is simply information that can be used to
     * create a data source and/or a connection.
     *
     * @param connectionDefinition the definition of connection to a JDBC data
     *            source which is about to be created.
     * @param metadata the metadata for the session, which may not be null. An
     *            empty metadata should be used if no session information is
     *            available in order to implement default behavior.
     * @return the new data source definition instance. Never returns null.
     */
    public JDBCDataSourceDefinition createDataSourceDefinition(final IJDBCConnectionDefinition connectionDefinition,
            final Metadata metadata) {
        ArgumentValidator.assertNotNullReference("connectionDefinition", connectionDefinition);
        // The two nulls leave those definition fields unset, and every definition shares the
        // single SQL Server value handler factory.
        return new JDBCDataSourceDefinition(this, connectionDefinition, metadata, null, null,
                DEFAULT_ATTRIBUTE_VALUE_HANDLER_FACTORY);
    }

    /**
     * Removes the specified SQL Server data source from the cache. This method is
     * expected to be called when a data source is found to be closed.
     *
     * @param dataSource the data source to be removed from the cache.
     */
    static void removeDataSource(final SQLServerDataSource dataSource) {
        // Like openDataSource this locks the cache, so a removal never runs at the same
        // time as a lookup or insert on the HashMap.
        synchronized (DATA_SOURCE_CACHE) {
            DATA_SOURCE_CACHE.remove(dataSource.getDefinition());
        }
    }
}
