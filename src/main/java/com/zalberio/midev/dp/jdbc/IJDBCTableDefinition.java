package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.ITableDefinition;
import com.zalberio.midev.dp.common.ColumnHint;

import java.util.List;

/**
 * Interface that a particular type of JDBC data Table Definition must fulfill.
 * <p>
 * Each IJDBCTableDefinition provides the following:
 * a way to create metadata for the table it points to
 * a list of column hints that describe how to interpret the table it points to
 *
 */
public interface IJDBCTableDefinition extends ITableDefinition {

	/**
	 * Each table definition supplies its own metadata builder, executors, filter converter and
	 * query builder.
	 */
	IJDBCMetadataBuilder getTableMetadataBuilder();	
	List<ColumnHint> getColumnHints();	
	IFilterExecutor getFilterExecutor();
	IAggregationExecutor getAggregationExecutor();
	/**
	 * Returns the filter converter tied to this table's database syntax.
	 */
	FilterToSQL getFilterToSQL();
	
	/** returns the query builder of this table definition. */
	IJDBCQueryBuilder getQueryBuilder();
}
