package com.zalberio.midev.dp.jdbc.oracle;

import com.zalberio.midev.data.IDataSourceDefinition;
import com.zalberio.midev.dbms.jdbc.IJDBCConnectionDefinition;
import com.zalberio.midev.dbms.jdbc.JDBCConnectionDefinitionFactory;
import com.zalberio.midev.dp.jdbc.IJDBCDataProvider;
import com.zalberio.midev.dp.jdbc.JDBCDataSourceDefinition;
import com.zalberio.midev.dp.jdbc.core.IAttributeValueHandlerFactory;
import com.zalberio.midev.metadata.Metadata;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.HashMap;
import java.util.Map;

/**
 * Factory for OracleDataSource connections.
 *
 */
public final class OracleDataProvider implements IJDBCDataProvider
{
   private static final IAttributeValueHandlerFactory DEFAULT_ATTRIBUTE_VALUE_HANDLER_FACTORY = OracleAttributeValueHandlerFactory.getInstance();

   /**
    * Data sources are shared per definition, so equal definitions get the same instance; the
    * definition must keep a stable equals and hashCode while it is a key.
    */
   private static final Map<JDBCDataSourceDefinition, OracleDataSource> DATA_SOURCE_CACHE = new HashMap<JDBCDataSourceDefinition, OracleDataSource>(3);

   private static OracleDataProvider instance;

   /** Get the singleton instance. */
   public static OracleDataProvider getInstance()
   {
      // Not synchronised, so concurrent first calls may build more than one provider; the data
      // source cache is static and is shared either way.
      if (instance == null)
      {
         instance = new OracleDataProvider();
      }
      return instance;
   }

   /**
    * Private constructor; use getInstance().
    */
   private OracleDataProvider()
   {
      super();
   }

   @Override
   public OracleDataSource openDataSource(IDataSourceDefinition dataSourceDefinition)
   {
      ArgumentValidator.assertNotNullReference( "dataSourceDefinition", dataSourceDefinition);
      // Any definition that is not a JDBCDataSourceDefinition fails here with ClassCastException.
      final JDBCDataSourceDefinition oracleDataSourceDefinition = (JDBCDataSourceDefinition)dataSourceDefinition;
      OracleDataSource oracleDataSource;
      synchronized(DATA_SOURCE_CACHE)
      {
         oracleDataSource = DATA_SOURCE_CACHE.get(oracleDataSourceDefinition);
         if (oracleDataSource == null)
         {
            oracleDataSource = new OracleDataSource(oracleDataSourceDefinition);
            DATA_SOURCE_CACHE.put(oracleDataSourceDefinition, oracleDataSource);
         }
      }

      return oracleDataSource;
   }

   /**
    * Create a new Oracle data source.
    * 
    * @param connectionDefinition connection parameters
    * @return the data source
    */
   public OracleDataSource openDataSource(IJDBCConnectionDefinition connectionDefinition)
   {
      return openDataSource(connectionDefinition, new Metadata(), new HashMap<String, Object>());
   }

   /**
    * Create a new Oracle data source, passing in metadata.
    * 
    * @param connectionDefinition connection parameters
    * @param metadata metadata for the data source definition
    * @return the data source
    */
   public OracleDataSource openDataSource(IJDBCConnectionDefinition connectionDefinition, Metadata metadata, Map<String, Object> sessionProperties)
   {
      ArgumentValidator.assertNotNullReference( "connectionDefinition", connectionDefinition);
      return openDataSource(createDataSourceDefinition(connectionDefinition, metadata));
   }

   /**
    * Create a new Oracle data source.
    * 
    * @param jdbcURL Oracle JDBC URL
    * @param username Oracle username
    * @param password Oracle password
    * @return the data source
    */
   public OracleDataSource openDataSource(String jdbcURL, String username, String password)
   {
      IJDBCConnectionDefinition connectionDefinition = JDBCConnectionDefinitionFactory.createByUrl(jdbcURL, username, password);
      return openDataSource(connectionDefinition);
   }
   
   /**
    * Create a data source definition object, usable in openDataSource.
    * 
    * @param connectionDefinition connection parameters
    * @return oracle data source definition
    */
   public JDBCDataSourceDefinition createDataSourceDefinition(IJDBCConnectionDefinition connectionDefinition)
   {
      return createDataSourceDefinition(connectionDefinition, new Metadata());
   }
   
   /**
    * Create a data source definition object, usable in openDataSource.
    * 
    * @param connectionDefinition connection parameters
    * @param metadata metadata for the data source definition
    * @return oracle data source definition
    */
   public JDBCDataSourceDefinition createDataSourceDefinition(IJDBCConnectionDefinition connectionDefinition, Metadata metadata)
   {
      ArgumentValidator.assertNotNullReference( "connectionDefinition", connectionDefinition);
      return new JDBCDataSourceDefinition(this, connectionDefinition, metadata, null, null, DEFAULT_ATTRIBUTE_VALUE_HANDLER_FACTORY);
   }

   /**
    * Like the lookup in openDataSource, this locks the cache, so it is guarded
    * against a concurrent open.
    */
   static void removeDataSource(OracleDataSource oracleDataSource)
   {
      synchronized(DATA_SOURCE_CACHE)
      {
         DATA_SOURCE_CACHE.remove(oracleDataSource.getDefinition());
      }
   }
}
