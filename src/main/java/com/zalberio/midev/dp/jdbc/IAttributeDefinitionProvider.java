package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.dp.common.ColumnHint;
import com.zalberio.midev.dp.jdbc.core.IAttributeValueHandlerFactory;
import com.zalberio.midev.dp.jdbc.core.JDBCIndex;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

import java.sql.Connection;
import java.util.List;

/**
 * Creates the attribute definitions of a JDBC table.
 */
public interface IAttributeDefinitionProvider {

	/**
	 * Creates a definition of the attributes for a supplied table definition.
	 * @param jdbcTableDefinition the table definition for which the attribute definitions are to be determined
	 * @param conn connection to the RDBMS
	 * @param columnHints hints to aid in determining attribute types
	 * @param indices database table indices
	 * @param factory AttributeValue factory supplied by the owner
	 * @param ensureNoDuplicateAttributeNames flag indicating if the provider must ensure no duplicate attribute names
	 * @return a collection of attribute definitions corresponding to the attributes defined in the table
	 */
	AttributeDefinitionCollection create(IJDBCTableDefinition jdbcTableDefinition, Connection conn,
			List<ColumnHint> columnHints, List<JDBCIndex> indices, IAttributeValueHandlerFactory factory,
			boolean ensureNoDuplicateAttributeNames);
}
