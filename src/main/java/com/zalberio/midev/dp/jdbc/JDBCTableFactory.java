package com.zalberio.midev.dp.jdbc;

import java.sql.Connection;

/**
 * Factory for creating {@link JDBCTable} instances
 */
public final class JDBCTableFactory {

    // hide constructor
    private JDBCTableFactory() {
        super();
    }

    /**
     * create the table
     * @param connection an open JDBC {@link Connection} to the database
     *
     * @param definition the specification for the table
     * @param isReadOnly flag, table can be updated if false
     * @param dataSource the JDBC tabular data source to which this table belongs
     *
     * @return a new {@link JDBCTable}
     */
    public static JDBCTable create(Connection connection, IJDBCTableDefinition definition, boolean isReadOnly, IJDBCDataSource dataSource) {
        // Building the metadata is delegated to the definition's own builder, which receives the
        // open connection; this factory never closes that connection.
        final IJDBCMetadataBuilder metadataBuilder = definition.getTableMetadataBuilder();
        final IJDBCTableMetadata tableMetadata = metadataBuilder.create(definition, dataSource, isReadOnly, connection);
        return new JDBCTable(definition, tableMetadata, dataSource);
    }

}
