package com.zalberio.midev.dbms.jdbc;

/**
 * Implementations are chosen by PoolingDataSourceFactoryFactory and must have a public constructor
 * that takes a Properties argument.
 */
public interface IPoolingDataSourceFactory
{
   /**
    * Create a DataSource with an underlying connection pool.  
    * @param dataSourceName the name of the created data source
    * @param connectionDefinition the definition of the connections to pool
    * @return a DataSource with an underlying connection pool.
    */
   IDisposableDataSource createDataSource(String dataSourceName, DriverManagerConnectionDefinition connectionDefinition);
}
