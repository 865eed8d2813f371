package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.language.aggregation.AggregatingSearch;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Map;

/**
 * Runs an aggregating search against a JDBC connection.
 */
public interface IAggregationExecutor {
	
	/**
	 * Executes the aggregating search defined in 'search' on the database
	 * and returns the result as a ResultSet.
	 * 
	 * @param connection connection to the RDBMS
	 * @param tableNamesByTableDefinition table names keyed by table definition
	 * @param rsmd metadata of the table being searched
	 * @param search the aggregating search to execute
	 * @param cursorCapabilitiesProperties requested cursor properties
	 * @return the result of the search
	 */
		public ResultSet execute(
				Connection connection,
				Map<IJDBCTableDefinition, String> tableNamesByTableDefinition,
				IJDBCTableMetadata rsmd,
				AggregatingSearch search,
				Map<CursorProperties, Object> cursorCapabilitiesProperties);
}
