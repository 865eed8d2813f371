/*
 * Builds a JDBCConnectionProperties from a live connection. It reads the connection's read-only
 * flag and its DatabaseMetaData, after first probing whether the database reports any catalogs.
 * Any SQLException is rethrown unchecked, and the connection itself is only read, never closed.
 */
package com.zalberio.midev.dbms.jdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

final public class JDBCConnectionPropertiesFactory
{
    private JDBCConnectionPropertiesFactory()
    {
    }

    public static JDBCConnectionProperties create(Connection connection)
    {
        try {
            // Catalog detection runs first and opens its own result set, which is closed before
            // the remaining metadata is read.
            String catalog = getCatalog(connection);

            DatabaseMetaData dbmd = connection.getMetaData();

            return new JDBCConnectionProperties(
                    connection.isReadOnly(),
                    dbmd.getUserName(),
                    dbmd.getCatalogSeparator(),
                    dbmd.getIdentifierQuoteString(),
                    dbmd.getDatabaseProductName(),
                    dbmd.getDatabaseProductVersion(),
                    dbmd.supportsStoredProcedures(),
                    catalog);
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    private static String getCatalog(Connection connection)
            throws SQLException
    {
        DatabaseMetaData dbmd = connection.getMetaData();

        ResultSet rs = dbmd.getCatalogs();
        try {
            ResultSetMetaData rsmd = rs.getMetaData();

            String catalog;
            // The catalog is null when the catalogs result has no columns or no rows, or when its
            // first value is null. Otherwise the connection's current catalog is used rather than
            // the listed value.
            if ((rsmd.getColumnCount() <= 0) || (rs.next() == false)) catalog = null;
            else                                                      catalog = (rs.getObject(1) == null) ? null : connection.getCatalog();

            return catalog;
        } finally {
            // Closing in finally releases the catalogs result set even when reading its metadata
            // throws.
            rs.close();
        }
    }
}
