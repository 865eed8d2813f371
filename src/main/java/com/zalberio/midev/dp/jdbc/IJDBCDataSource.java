/*
 * Extends a data source with JDBC access: connections, connection properties, the attribute value
 * handler factory, opening tables by schema and table name, and creating table definitions.
 */
package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.IDataSource;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.dbms.jdbc.JDBCConnectionProperties;
import com.zalberio.midev.dp.common.ColumnHint;
import com.zalberio.midev.dp.jdbc.core.IAttributeValueHandlerFactory;

import java.sql.Connection;
import java.util.List;

public interface IJDBCDataSource extends IDataSource{
	Connection obtainConnection();
	IAttributeValueHandlerFactory getAttributeValueHandlerFactory();
	JDBCConnectionProperties getConnectionProperties();
	IDataSourceTable openTable(String schemaName, String tableName);
	JDBCNamedTableDefinition createNamedTableDefinition(String schemaName, String tableName);
	/**
	 * Each overload adds arguments to the previous one: column hints, then the B-tree and R-tree
	 * flags.
	 */
	JDBCNamedTableDefinition createNamedTableDefinition(String schemaName, String tableName, List<ColumnHint> columnHints);
	JDBCNamedTableDefinition createNamedTableDefinition(String schemaName, String tableName, List<ColumnHint> columnHints, boolean useBtree, boolean useRTree);
	/**
	 * Builds a table definition from a query string instead of a schema and table name, with a
	 * usePK flag.
	 */
	JDBCNamedQueryTableDefinition createNamedQueryTableDefinition(String query, List<ColumnHint> columnHints, boolean usePK);
}
