/*
 * Narrows the definition, data source and metadata getters of a data source table to their JDBC
 * types.
 */
package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.IDataSourceTable;

/** Interface for JDBC specific table operations. */
public interface IJDBCTable extends IDataSourceTable {
	int DEFAULT_COMMIT_INTERVAL = 50;
	@Override
	IJDBCTableDefinition getDefinition();
	@Override
	IJDBCDataSource getDataSource();
	@Override
	IJDBCTableMetadata getMetadata();
}
