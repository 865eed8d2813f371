package com.zalberio.midev.dp.jdbc.sqlserver;

import java.text.MessageFormat;

/**
 * Central location for the queries used with SQL Server.
 */
final class SQLServerQueries {
    private SQLServerQueries() {}
    /**
     * String representation of the native geometry type function.
     */
    public static final String NATIVE_GEOMETRY_TYPE_FUNCTION = ".STGeometryType()";

    /**
     * Return a select SRID query.
     * @param columnName name of geometry column to be projected
     * @param schema name of the schema the table is part of.
     * @param tableName name of table part of which the geometry column is 
     * @return a query string to execute to get the SRID for a geometry column.
     */
    public static String getSRIDQuery(String columnName, String schema, String tableName) {
        // The identifiers are double-quoted, which depends on QUOTED_IDENTIFIER being on. TOP 1
        // takes the SRID of any one non-null row.
        final String pattern = "SELECT TOP 1 \"{0}\".STSrid FROM \"{1}\".\"{2}\" WHERE \"{0}\" IS NOT NULL";
        return MessageFormat.format(pattern, escapeIdentifier(columnName), escapeIdentifier(schema), escapeIdentifier(tableName));
    }

    /**
     * Doubles embedded double quotes so the name stays inside a quoted identifier.
     */
    private static String escapeIdentifier(String name) {
        // Example: a"b becomes a""b.
        return name == null ? null : name.replace("\"", "\"\"");
    }

    /**
     * Doubles embedded single quotes so the value stays inside a string literal.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Return a query that finds the default schema on the server.
     * @return a query string to execute get the default schema.
     */
    public static String getSchemaQuery() {
        return "SELECT SCHEMA_NAME()";
    }

    /**
     * Query to find names of spatially enabled columns of a table.
     * @param schema name of schema
     * @param tableName name of table
     * @return Query to find names of spatially enabled columns of a table.
     */
    public static String getSpatialColumnsQuery(String schema, String tableName) {
        // In MessageFormat, doubled single quotes print as one quote. Unescaped, a single quote
        // would turn off placeholder substitution.
        final String pattern = "SELECT C.COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS C " +
        "JOIN INFORMATION_SCHEMA.TABLES T ON C.TABLE_NAME = T.TABLE_NAME AND C.TABLE_SCHEMA = T.TABLE_SCHEMA " +
        "WHERE C.TABLE_NAME =''{0}'' AND C.TABLE_SCHEMA=''{1}''" +
        " AND (C.DATA_TYPE = ''GEOMETRY'' OR C.DATA_TYPE = ''GEOGRAPHY'')";
        return MessageFormat.format(pattern, escapeLiteral(tableName), escapeLiteral(schema));
    }

    /**
     * Returns a query that finds out if a view table entry is present in the metadata tables.
     * 
     * @param schema name of schema
     * @param tableName name of the view
     * @return a query that finds out if a view table entry is present in the metadata tables.
     */
    public static String getIsViewQuery(String schema, String tableName) {
        final String pattern = "SELECT * FROM INFORMATION_SCHEMA.VIEWS WHERE TABLE_SCHEMA =''{0}'' " +
                " AND  TABLE_NAME = ''{1}''";
        return MessageFormat.format(pattern, escapeLiteral(schema), escapeLiteral(tableName));
    }
    
    /**
     * Gives the modification date of a table.
     * 
     * @param schema name of schema
     * @param tableName name of table
     * @return a query that selects the modification date of the table.
     */
    public static String getTimestampQuery(String schema, String tableName) {
        // The placeholders are numbered {1} then {0} to match the order of the format arguments.
        final String pattern = "SELECT MODIFY_DATE from SYS.TABLES WHERE NAME=''{1}''" +
        " AND SCHEMA_ID =(SELECT SCHEMA_ID FROM sys.schemas WHERE NAME=''{0}'')";
        return MessageFormat.format(pattern, escapeLiteral(schema), escapeLiteral(tableName));
    }
}
