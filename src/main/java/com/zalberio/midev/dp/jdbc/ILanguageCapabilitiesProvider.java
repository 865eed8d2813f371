package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.language.ILanguage;
import com.zalberio.midev.language.ILanguageCapabilities;

import java.sql.Connection;
import java.util.Map;

/**
 * Creates the language capabilities of a JDBC table.
 */
public interface ILanguageCapabilitiesProvider {

	/**
	 * Determines the language capabilities of the specified JDBC connection, for the specified JDBCTableDefinition.
	 * @param conn the JDBC Connection whose language capabilities should be determined
	 * @return a map of capabilities specific to the connection
	 */
	Map<ILanguage, ILanguageCapabilities> create(Connection conn, IJDBCTableDefinition tableDefinition, AttributeDefinitionCollection attributesDefinitionCollection, boolean modify);
}
