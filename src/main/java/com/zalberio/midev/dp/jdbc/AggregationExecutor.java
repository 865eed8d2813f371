/*
 * Runs an aggregating search over a JDBC connection: the injected query builder turns the search,
 * table definitions, table metadata and cursor properties into one SQL fragment, which is then
 * executed as a plain select and its result set handed back.
 */
package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.dp.jdbc.core.JDBCUtilities;
import com.zalberio.midev.dp.jdbc.core.SQLFragment;
import com.zalberio.midev.language.aggregation.AggregatingSearch;
import com.zalberio.midev.util.ArgumentValidator;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Map;

final public class AggregationExecutor implements IAggregationExecutor {

	private final IAggregationQueryBuilder m_aggregationQueryBuilder;


	public AggregationExecutor(final IAggregationQueryBuilder aggregationQueryBuilder) {
		ArgumentValidator.assertNotNullReference("aggregationQueryBuilder", aggregationQueryBuilder);

		m_aggregationQueryBuilder = aggregationQueryBuilder;
	}
	
	@Override
	public ResultSet execute(final Connection connection,
			final Map<IJDBCTableDefinition, String> tableDefinitions,
			final IJDBCTableMetadata tableMetadata,
			final AggregatingSearch search,
			final Map<CursorProperties, Object> cursorProperties) {

		final SQLFragment query = m_aggregationQueryBuilder.buildQuery(search, tableDefinitions, tableMetadata, cursorProperties);
		// Passing false tells executeSelect not to use a cursor; the ResultSet is returned open
		// and nothing here closes it, so the caller has to.
		return JDBCUtilities.executeSelect(connection, query, false/*useCursor*/);
	}
	
	
}
