package com.zalberio.midev.dp.jdbc.hana;

import com.zalberio.midev.data.IDataSourceDefinition;
import com.zalberio.midev.dp.jdbc.JDBCDataSourceDefinition;
import com.zalberio.midev.dp.jdbc.SpatialJDBCDataProvider;
import com.zalberio.midev.util.ArgumentValidator;

/**
 * Provides access to SAP HANA databases through the HANA JDBC driver (com.sap.db.jdbc.Driver);
 * geometry columns are read and written as WKB.
 */
public final class SAPHanaDataProvider extends SpatialJDBCDataProvider
{
    private static SAPHanaDataProvider instance = null;

    /**
     * Created on first call; every later call returns that same provider.
     */
    public static SAPHanaDataProvider getInstance()
    {
        if (instance == null)
            instance = new SAPHanaDataProvider();
        return instance;
    }

    private SAPHanaDataProvider()
    {
    }

    @Override
    public SAPHanaDataSource openDataSource(final IDataSourceDefinition dataSourceDefinition)
    {
        ArgumentValidator.assertNotNullReference("dataSourceDefinition", dataSourceDefinition);
        // The definition must be a JDBCDataSourceDefinition, or the cast throws
        // ClassCastException.
        return new SAPHanaDataSource((JDBCDataSourceDefinition) dataSourceDefinition);
    }
}
