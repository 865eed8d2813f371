/*
 * Supplies attribute definitions for a SQL Server named query through one shared, stateless
 * instance. It accepts only a JDBCNamedQueryTableDefinition and builds the definitions purely from
 * the column hints it is given.
 */
package com.zalberio.midev.dp.jdbc.sqlserver;

import com.zalberio.midev.dp.common.ColumnHint;
import com.zalberio.midev.dp.jdbc.IAttributeDefinitionProvider;
import com.zalberio.midev.dp.jdbc.IJDBCTableDefinition;
import com.zalberio.midev.dp.jdbc.JDBCNamedQueryTableDefinition;
import com.zalberio.midev.dp.jdbc.core.IAttributeValueHandlerFactory;
import com.zalberio.midev.dp.jdbc.core.JDBCIndex;
import com.zalberio.midev.dp.jdbc.core.JDBCUtilities;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

import java.sql.Connection;
import java.util.List;

class SQLServerJDBCQueryAttributeDefinitionProvider implements IAttributeDefinitionProvider {

	public static final SQLServerJDBCQueryAttributeDefinitionProvider INSTANCE = new SQLServerJDBCQueryAttributeDefinitionProvider();


	public static SQLServerJDBCQueryAttributeDefinitionProvider getInstance() {
		return INSTANCE;
	}

	private SQLServerJDBCQueryAttributeDefinitionProvider() {
		// Singleton.
	}

	@Override
	public AttributeDefinitionCollection create(IJDBCTableDefinition tableDefinition, Connection connection, List<ColumnHint> columnHints, List<JDBCIndex> indices, IAttributeValueHandlerFactory attributeValueHandlerFactory, boolean isReadOnly) {
		// Any other kind of table definition is rejected with IllegalStateException before the
		// hints are used.
		if (!(tableDefinition instanceof JDBCNamedQueryTableDefinition)) {
			throw new IllegalStateException();
		}
		// The connection, indices, value handler factory and read-only flag are not consulted; the
		// hints alone decide the result.
		return JDBCUtilities.createAttributeDefinitions(columnHints);
	}
}
