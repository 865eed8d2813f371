package com.zalberio.midev.dp.jdbc;

import java.sql.Connection;
import java.util.Set;

/**
 * Determines the modify privileges of a JDBC table.
 */
public interface IModifyPrivilegesProvider {

	/**
	 * Determines which modify privileges are granted on definition.
	 * @param conn connection to the RDBMS
	 * @param definition the table whose privileges are determined
	 * @return set of the granted privileges, empty if no privileges are granted.
	 */
	Set<JDBCTableMetadata.ModifyPrivilege> create(Connection conn, JDBCNamedTableDefinition definition);
}
