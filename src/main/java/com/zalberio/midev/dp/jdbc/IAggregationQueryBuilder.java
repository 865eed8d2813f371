package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.dp.jdbc.core.SQLFragment;
import com.zalberio.midev.language.aggregation.AggregatingSearch;

import java.util.Map;

/**
 * Produces the SQL text for an aggregating search without executing it.
 */
public interface IAggregationQueryBuilder {
	
	/**
	 * Builds the SQL query related to the specified Aggregation search.
	 * 
	 * @param search the aggregating search
	 * @param tableNamesByTableDefinition table names keyed by table definition
	 * @param rsmd metadata of the table being searched
	 * @param cursorCapabilitiesProperties requested cursor properties
	 * @return the SQL query
	 */
		public SQLFragment buildQuery(AggregatingSearch search, Map<IJDBCTableDefinition, String> tableNamesByTableDefinition, IJDBCTableMetadata rsmd, Map<CursorProperties, Object> cursorCapabilitiesProperties);
}
