package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.SpatialInfo;

import java.sql.Connection;

/**
 * Obtains the extents of a geometry attribute of a JDBC table.
 */
public interface IExtentsProvider {

	/**
	 * Obtains the extents covering the specified geometry attribute contained in the table.
	 * @param schemaName the schema of the table
	 * @param tableName the table name
	 * @param geometryAttribute the name of the geometry attribute
	 * @param spatialInfo projection information for the table data
	 * @param connection connection to the RDBMS
	 * @return the 2D extents of the attribute
	 */
    Envelope getExtents(String schemaName, String tableName,
    		String geometryAttribute, SpatialInfo spatialInfo,
    		Connection connection);
}
