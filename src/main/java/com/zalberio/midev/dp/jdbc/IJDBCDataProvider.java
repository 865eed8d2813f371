/*
 * Adds to the generic data provider the creation of a JDBC data source definition from a
 * connection definition.
 */
package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.IDataProvider;
import com.zalberio.midev.dbms.jdbc.IJDBCConnectionDefinition;

public interface IJDBCDataProvider extends IDataProvider {
	JDBCDataSourceDefinition createDataSourceDefinition(IJDBCConnectionDefinition connectionDefinition);
}
