/*
 * Builds one pooled data source in the constructor from a pooling connection definition, using the
 * IPoolingDataSourceFactory that the PoolingDataSourceFactoryFactory instance returns. Every
 * obtainConnection call borrows from that single pool, and dispose hands shutdown to the data
 * source.
 */
package com.zalberio.midev.dbms.jdbc;

import com.zalberio.midev.util.ArgumentValidator;

import java.sql.Connection;
import java.sql.SQLException;

public final class PoolingDriverManagerConnectionProvider implements IJDBCConnectionProvider
  {
  private final IDisposableDataSource m_dataSource;
  
  public PoolingDriverManagerConnectionProvider(final PoolingDriverManagerConnectionDefinition connectionDefinition)
    {
    ArgumentValidator.assertNotNullReference("connectionDefinition", connectionDefinition);
	  
	// The factory is looked up on each construction, so every provider gets its own pool even when
	// definitions are equal.
	final IPoolingDataSourceFactory poolingDataSourceFactory = PoolingDataSourceFactoryFactory.getInstance().getPoolingDataSourceFactory(); 
	m_dataSource = poolingDataSourceFactory.createDataSource(connectionDefinition.getDriverClassName(), connectionDefinition.getConnectionDefinition());
    }
  
  @Override
  public Connection obtainConnection()
    {
    try
      {
      return m_dataSource.getConnection();
      }
    catch( final SQLException e )
      {
      // obtainConnection declares no checked exceptions, so a SQLException is rethrown unchecked
      // with the original kept as the cause.
      throw new RuntimeException(e.getMessage(), e);
      }
    }
  
  public void dispose()
    {
    m_dataSource.dispose();
    }
  }
