package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.dp.common.ColumnHint;

import java.sql.Connection;
import java.util.List;

/**
 * Creates the column hints of a JDBC table.
 */
public interface IColumnHintsProvider {

	/**
	 * Create a set of columnHints for a given JDBCTableDefinition
	 * @param connection Connection for queries (queries may be used to learn more about the column definitions)
	 * @param jdbcTableDefinition columnHints will describe columns in this table
	 * @return a List of ColumnHint for the given JDBCTableDefinition
	 */
	List<ColumnHint> create(Connection connection, IJDBCTableDefinition jdbcTableDefinition);
}
