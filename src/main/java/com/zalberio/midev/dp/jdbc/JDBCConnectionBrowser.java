package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.IConnection;
import com.zalberio.midev.data.IConnectionBrowser;
import com.zalberio.midev.data.IConnectionBrowserFactory;
import com.zalberio.midev.data.IConnectionBrowserNode;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Support for testing a connection and browsing entities that are found there. The browse path is a '/' delimited list:
 * <ul>
 * <li>Empty path: the database root, whose children are schemas, catalogs or tables depending on database capabilities;</li>
 * <li>One part: a schema (if schemas are supported), else a catalog (if catalogs are supported), else a table;</li>
 * <li>Two parts: "container/sometablename", where the container is a schema if schemas are supported, else a catalog.</li>
 * </ul>
 * Paths with more than two parts are rejected.
 * 
 */
public class JDBCConnectionBrowser implements IConnectionBrowser {

    /** JDBC Database id type */
    public static final String DATABASE_TYPE = "database";

    /** JDBC Catalog id type */
    public static final String CATALOG_TYPE = "catalog";

    /** JDBC Schema id type */
    public static final String SCHEMA_TYPE = "schema";

    /** JDBC Table id type */
    public static final String TABLE_TYPE = "table";
    
    /**
     * Factory for creating connection browser instances.
     */
    public static class Factory implements IConnectionBrowserFactory {

        /**
         * Creates a connection browser instance.
         * @param childBrowser The child browser that will be called when necessary.
         * @return The connection browser instance.
         */
        public IConnectionBrowser create(IConnectionBrowser childBrowser) {
            return new JDBCConnectionBrowser();
        }
        
    }

    /**
     * Creates an instance of the browser
     */
    public JDBCConnectionBrowser() {
    }

    /* (non-Javadoc)
     * @see com.zalberio.midev.data.IConnectionBrowser#supports(com.zalberio.midev.data.IConnection, java.lang.String)
     */
    @Override
    public boolean supports(IConnection connection, String path) {
        return connection.getDataSource() instanceof IJDBCDataSource;
    }

    /**
     * @see IConnectionBrowser#browse(IConnection, String, boolean)
     */
    @Override
    public IConnectionBrowserNode browse(IConnection connection, String path, boolean includeDetails) {
        // The cast assumes supports() returned true for this connection; any other data source
        // type throws ClassCastException here.
        IJDBCDataSource dataSource = (IJDBCDataSource) connection.getDataSource();
        Connection dbConnection = null;
        try {
            // The connection lives only for this call, and the finally block closes it. Every node
            // below must read all it needs in its constructor, because the connection is closed
            // once the node is returned.
            dbConnection = dataSource.obtainConnection();
            DatabaseMetaData metaData = dbConnection.getMetaData();
            boolean supportsCatalogs = metaData.supportsCatalogsInTableDefinitions();
            boolean supportsSchemas = metaData.supportsSchemasInTableDefinitions();
            // StringUtils.split returns null for a null path and drops empty tokens, so "", "/"
            // and "a//b" give no parts, no parts and two parts respectively.
            String[] names = StringUtils.split(path, '/');
            // Null or empty path means the database root.
            if (names == null || names.length == 0) {
                return new JDBCConnectionBrowserDatabaseNode(dbConnection, supportsCatalogs, supportsSchemas, includeDetails);
            } else if (names.length == 1) {
                // Schemas win over catalogs when a driver reports both, and the same order is used
                // for two-part paths and in the database node.
                if (supportsSchemas) {
                    return new JDBCConnectionBrowserSchemaNode(names[0], dbConnection, includeDetails);
                } else if (supportsCatalogs) {
                    return new JDBCConnectionBrowserCatalogNode(names[0], dbConnection, includeDetails);
                } else {
                    // With neither schemas nor catalogs, a single part is taken as the table name.
                    return new JDBCConnectionBrowserTableNode(null, null, names[0], dbConnection, connection, includeDetails, true);
                }
            } else if (names.length == 2) {
                String catalog = null;
                String schema = null;
                // For "sales/orders", the first part becomes the schema if schemas are supported,
                // else the catalog; if neither is supported it is ignored and only "orders" is
                // used.
                if (supportsSchemas) {
                    schema = names[0];
                } else if (supportsCatalogs) {
                    catalog = names[0];
                }
                return new JDBCConnectionBrowserTableNode(catalog, schema, names[1], dbConnection, connection, includeDetails, true);
            } else {
                throw new IllegalArgumentException("Path to database table has too many parts: " + path);
            }
        } catch (SQLException e) {
            // SQLException is wrapped because browse declares no checked exceptions.
            throw new RuntimeException(e);
        } finally {
            DbUtils.closeQuietly(dbConnection);
        }
    }
}
