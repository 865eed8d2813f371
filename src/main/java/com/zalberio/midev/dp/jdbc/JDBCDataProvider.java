package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.IDataSourceDefinition;
import com.zalberio.midev.dbms.jdbc.IJDBCConnectionDefinition;
import com.zalberio.midev.metadata.Metadata;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.Map;

/**
 * The JDBC data provider which is the creator of {@link JDBCDataSource}.
 * 
 * @see IJDBCDataProvider
 */
public abstract class JDBCDataProvider implements IJDBCDataProvider {
    /**
     * Constructs an instance of <code>JDBCDataProvider</code>. Note user code
     * should never call this constructor. The only user-instantiable class is a
     * concrete subclass of <code>JDBCDataProvider</code>.
     */
    protected JDBCDataProvider() {
    }
    
    /**
     * Creates a <code>JDBCDataSourceDefinition</code>.
     * 
     * @see IJDBCDataProvider#createDataSourceDefinition(IJDBCConnectionDefinition)
     */
    public JDBCDataSourceDefinition createDataSourceDefinition(IJDBCConnectionDefinition connectionDefinition) {
        // Delegates with null metadata, which the two-argument overload accepts.
        return createDataSourceDefinition(connectionDefinition, null);
    }
    
    /**
     * Extension of {@link #createDataSourceDefinition(IJDBCConnectionDefinition)}, which allows a {@link Metadata} parameter to be supplied for appropriate
     * population of the {@link IJDBCConnectionDefinition} supplied.
     * 
     * @param connectionDefinition The {@link IJDBCConnectionDefinition} for the data source.
     * @return The {@link JDBCDataSourceDefinition} for the data source resolved as a result of this operation.
     * @param metadata The Metadata object to resolve connection definition dependencies.  May be null.
     */
    public JDBCDataSourceDefinition createDataSourceDefinition(IJDBCConnectionDefinition connectionDefinition, Metadata metadata) {
        // Throws on a null connection definition before any object is built; null metadata is
        // allowed.
        ArgumentValidator.assertNotNullReference("connectionDefinition", connectionDefinition);
        // The two trailing nulls are passed through to the definition's constructor as given.
        return new JDBCDataSourceDefinition(this, connectionDefinition, metadata, null, null);
    }

    /**
     * Opens a <code>JDBCDataSource</code>.
     * 
     * @see IJDBCDataProvider#openDataSource(IJDBCConnectionDefinition)
     */
    public JDBCDataSource openDataSource(IJDBCConnectionDefinition connectionDefinition) {
        // No metadata and no session properties.
        return openDataSource(connectionDefinition, null, null);
    }
    
    /**
     * Opens a <code>JDBCDataSource</code> based on the provided connection definition and metadata. The session properties
     * are not used.
     * @param connectionDefinition The connection definition.
     * @param metadata The metadata.
     * @param sessionProperties The session properties.
     * @return A new JDBCDataSource.
     */
    public JDBCDataSource openDataSource(IJDBCConnectionDefinition connectionDefinition, 
            Metadata metadata, Map<String, Object> sessionProperties) {
        // The session properties are ignored. The definition is built first and then handed to the
        // abstract openDataSource that subclasses implement, so every overload ends in that one
        // vendor-specific method.
        return openDataSource(createDataSourceDefinition(connectionDefinition, metadata));
    }
    
	/**
	 * Create a new JDBC data source implementation that will respond to an <code>IDataSourceDefinition</code> parameter which is JDBC for a specific
	 * vendor database. A <code>JDBCDataSource</code> object is the root of the hierarchy of implementation classes in a data source
	 * specific data driver. Developers that implement specific data drivers should subclass the <code>JDBCDataSource</code> class.
	 * 
	 * @param dataSourceDefinition The JDBC definition of connection related information to a specific database type.
	 * 
	 * @return A data source implementation object for the specified data source definition reference.
	 */
    @Override
    public abstract JDBCDataSource openDataSource(IDataSourceDefinition dataSourceDefinition);
}
