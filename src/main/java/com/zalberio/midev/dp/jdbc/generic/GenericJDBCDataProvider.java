/*
 * Provides one shared provider that opens generic JDBC data sources. Each overload either takes a
 * finished definition or first builds one from a connection definition, then wraps it in a
 * GenericJDBCDataSource.
 */
package com.zalberio.midev.dp.jdbc.generic;

import com.zalberio.midev.data.IDataSourceDefinition;
import com.zalberio.midev.dbms.jdbc.IJDBCConnectionDefinition;
import com.zalberio.midev.dp.jdbc.JDBCDataProvider;
import com.zalberio.midev.dp.jdbc.JDBCDataSource;
import com.zalberio.midev.dp.jdbc.JDBCDataSourceDefinition;
import com.zalberio.midev.metadata.Metadata;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.Map;

public final class GenericJDBCDataProvider extends JDBCDataProvider
{
    private static GenericJDBCDataProvider instance = null;

    /**
     * Creates the shared instance lazily on first call and returns that same object afterwards.
     */
    public static GenericJDBCDataProvider getInstance()
    {
        if (instance == null)
            instance = new GenericJDBCDataProvider();
        return instance;
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private GenericJDBCDataProvider()
    {
    }

    @Override
    public JDBCDataSource openDataSource(IDataSourceDefinition dataSourceDefinition)
    {
        ArgumentValidator.assertNotNullReference("dataSourceDefinition", dataSourceDefinition);
        
        // The definition must be a JDBCDataSourceDefinition, or the cast throws
        // ClassCastException.
        return new GenericJDBCDataSource((JDBCDataSourceDefinition) dataSourceDefinition);
    }

    @Override
    public JDBCDataSource openDataSource(IJDBCConnectionDefinition connectionDefinition, Metadata metadata, 
                                         Map<String, Object> sessionProperties)
    {
        ArgumentValidator.assertNotNullReference("connectionDefinition", connectionDefinition);
        // Builds a definition with the given metadata and then opens it through the overload
        // above.
        return openDataSource(createDataSourceDefinition(connectionDefinition, metadata));
    }

    @Override
    public JDBCDataSourceDefinition createDataSourceDefinition(IJDBCConnectionDefinition connectionDefinition, 
                                                               Metadata metadata)
    {
        ArgumentValidator.assertNotNullReference("connectionDefinition", connectionDefinition);
        // The provider is passed as this, and the remaining three arguments are left null.
        return new JDBCDataSourceDefinition(this, connectionDefinition, metadata, null, null, null);
    }  
    
    @Override
    public GenericJDBCDataSource openDataSource(IJDBCConnectionDefinition connectionDefinition)
    {
        // Uses the inherited one-argument overload to build the definition, then constructs the
        // data source directly rather than through the cast path.
        JDBCDataSourceDefinition dataSourceDefinition = createDataSourceDefinition(connectionDefinition);
        return new GenericJDBCDataSource(dataSourceDefinition);
    }
    
}
