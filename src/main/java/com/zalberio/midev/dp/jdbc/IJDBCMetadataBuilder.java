/*
 * Creates the metadata of a JDBC table from its definition, its data source, an updateable flag
 * and a connection.
 */
package com.zalberio.midev.dp.jdbc;

import java.sql.Connection;

public interface IJDBCMetadataBuilder {
	IJDBCTableMetadata create(
    		IJDBCTableDefinition jdbcTableDefinition,
    		IJDBCDataSource dataSource,
    		boolean isUpdateable,
    		Connection connection);
}
