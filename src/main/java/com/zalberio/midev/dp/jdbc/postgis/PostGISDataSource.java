package com.zalberio.midev.dp.jdbc.postgis;

import com.zalberio.midev.dp.jdbc.JDBCDataSourceDefinition;
import com.zalberio.midev.dp.jdbc.SpatialFilterToSQL;
import com.zalberio.midev.dp.jdbc.SpatialJDBCDataSource;
import com.zalberio.midev.dp.jdbc.core.ISyntaxSupport;

/**
 * A PostgreSQL database with PostGIS: the geometry columns named in the geometry_columns view are
 * geometry attributes in the coordinate system of their SRID, of their declared type.
 */
public final class PostGISDataSource extends SpatialJDBCDataSource
{
    /**
     * Package-private: instances are made within this package, presumably by
     * PostGISDataProvider.openDataSource.
     */
    PostGISDataSource(final JDBCDataSourceDefinition dataSourceDefinition)
    {
        // Two parameters, schema then table name; each row gives one geometry column with its SRID
        // and declared type.
        super(dataSourceDefinition, PostGISDataProvider.getInstance(),
                "SELECT f_geometry_column, srid, type FROM geometry_columns"
                        + " WHERE f_table_schema = ? AND f_table_name = ?");
    }

    @Override
    protected SpatialFilterToSQL createFilterToSQL(final ISyntaxSupport syntaxSupport)
    {
        return new PostGISFilterToSQL(syntaxSupport);
    }
}
