/*
 * Makes the data source definitions of spatial JDBC databases, each built with the WKB attribute
 * value handler factory, so that geometry values are read and written as WKB.
 */
package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.dbms.jdbc.IJDBCConnectionDefinition;
import com.zalberio.midev.dp.jdbc.core.WKBAttributeValueHandlerFactory;
import com.zalberio.midev.metadata.Metadata;
import com.zalberio.midev.util.ArgumentValidator;

/**
 * A provider of {@link SpatialJDBCDataSource}s, whose definitions read and write geometry columns
 * as WKB.
 */
public abstract class SpatialJDBCDataProvider extends JDBCDataProvider
{
    @Override
    public JDBCDataSourceDefinition createDataSourceDefinition(final IJDBCConnectionDefinition connectionDefinition,
                                                               final Metadata metadata)
    {
        // Only the connection definition goes through the not-null check; metadata is passed on
        // unchecked.
        ArgumentValidator.assertNotNullReference("connectionDefinition", connectionDefinition);
        return new JDBCDataSourceDefinition(this, connectionDefinition, metadata, null, null,
                WKBAttributeValueHandlerFactory.getInstance());
    }
}
