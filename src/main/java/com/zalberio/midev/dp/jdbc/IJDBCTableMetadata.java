/*
 * Adds JDBC lookups to updateable table metadata: column hints, an index found by name, a CRUD
 * synchronization flag and the metadata updater.
 */
package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.data.IUpdateableTableMetadata;
import com.zalberio.midev.dp.common.ColumnHint;
import com.zalberio.midev.dp.jdbc.core.JDBCIndex;

import java.util.List;

public interface IJDBCTableMetadata extends ITableMetadata, IUpdateableTableMetadata {
	List<ColumnHint> getColumnHints();
	JDBCIndex getIndex(String name);
	boolean isCRUDSynchronized();
	IJDBCMetadataUpdater getMetadataUpdater();
}
