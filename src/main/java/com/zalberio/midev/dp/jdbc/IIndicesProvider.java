package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.dp.jdbc.core.JDBCIndex;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * Creates the indices of a JDBC table.
 */
public interface IIndicesProvider {

	/**
	 * Creates a List of the JDBCIndices of the given table.
	 * @param conn connection to the RDBMS
	 * @param tableDefinition the table whose indices are listed
	 * @return List of JDBCIndices.
	 */
	List<JDBCIndex> create(Connection conn,	JDBCNamedTableDefinition tableDefinition) throws SQLException;
}
