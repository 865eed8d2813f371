package com.zalberio.midev.dp.jdbc.hana;

import com.zalberio.midev.dp.jdbc.JDBCDataSourceDefinition;
import com.zalberio.midev.dp.jdbc.SpatialFilterToSQL;
import com.zalberio.midev.dp.jdbc.SpatialJDBCDataSource;
import com.zalberio.midev.dp.jdbc.core.ISyntaxSupport;

/**
 * A SAP HANA database: the geometry columns named in SYS.ST_GEOMETRY_COLUMNS are geometry
 * attributes in the coordinate system of their SRS id, of their data type (ST_GEOMETRY or ST_POINT).
 */
public final class SAPHanaDataSource extends SpatialJDBCDataSource
{
    SAPHanaDataSource(final JDBCDataSourceDefinition dataSourceDefinition)
    {
        // The query binds schema name, then table name. Each row names one geometry column with
        // its SRS id and data type.
        super(dataSourceDefinition, SAPHanaDataProvider.getInstance(),
                "SELECT COLUMN_NAME, SRS_ID, DATA_TYPE_NAME FROM SYS.ST_GEOMETRY_COLUMNS"
                        + " WHERE SCHEMA_NAME = ? AND TABLE_NAME = ?");
    }

    @Override
    protected SpatialFilterToSQL createFilterToSQL(final ISyntaxSupport syntaxSupport)
    {
        return new SAPHanaFilterToSQL(syntaxSupport);
    }
}
