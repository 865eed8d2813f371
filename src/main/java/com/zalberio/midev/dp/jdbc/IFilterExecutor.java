/*
 * Declares how a filter search runs over a JDBC connection, returning a ResultSet, and how rows
 * matching a filter are counted.
 */
package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.language.filter.IFilter;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Map;

public interface IFilterExecutor {
	ResultSet execute(Connection connection,
			Map<IJDBCTableDefinition, String> tableNamesByTableDefinition, ITableMetadata rsmd,
			FilterSearch search,
			Map<CursorProperties, Object> cursorCapabilitiesProperties);

	/**
	 * Takes only the filter, not a whole search, and returns the count as an int.
	 */
	int getCount(Connection connection,
			Map<IJDBCTableDefinition, String> tableNamesByTableDefinition, IFilter filter,
			ITableMetadata rsmd);
}
