package com.zalberio.midev.dp.jdbc.postgis;

import com.zalberio.midev.data.IDataSourceDefinition;
import com.zalberio.midev.dp.jdbc.JDBCDataSourceDefinition;
import com.zalberio.midev.dp.jdbc.SpatialJDBCDataProvider;
import com.zalberio.midev.util.ArgumentValidator;

/**
 * Provides access to PostgreSQL databases with the PostGIS extension through the PostgreSQL JDBC
 * driver; geometry columns are read and written as WKB.
 */
public final class PostGISDataProvider extends SpatialJDBCDataProvider
{
    private static PostGISDataProvider instance = null;

    public static PostGISDataProvider getInstance()
    {
        // Created on first call; every later call returns that same provider.
        if (instance == null)
            instance = new PostGISDataProvider();
        return instance;
    }

    private PostGISDataProvider()
    {
    }

    @Override
    public PostGISDataSource openDataSource(final IDataSourceDefinition dataSourceDefinition)
    {
        ArgumentValidator.assertNotNullReference("dataSourceDefinition", dataSourceDefinition);
        // The definition must be a JDBCDataSourceDefinition, or the cast throws
        // ClassCastException.
        return new PostGISDataSource((JDBCDataSourceDefinition) dataSourceDefinition);
    }
}
