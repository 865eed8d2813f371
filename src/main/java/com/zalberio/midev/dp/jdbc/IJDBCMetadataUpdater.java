package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.geometry.Envelope;

import java.sql.Connection;

/**
 * Updates the stored metadata of a JDBC entity.
 *
 */
public interface IJDBCMetadataUpdater {
	
	/**
	 * Updates the metadata for the specified entity description.
	 * @param conn the JDBC connection to be used to access/update the database
	 * @param entityDescription the description of the entity whose metadata is to be updated
	 * @param extents the regenerated entity extents 
	 */
	void update(Connection conn, DataSourceEntityDescription entityDescription, Envelope extents);
}
