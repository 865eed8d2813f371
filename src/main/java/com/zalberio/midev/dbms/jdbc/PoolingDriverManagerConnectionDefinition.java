/*
 * Pairs a DriverManagerConnectionDefinition with the name of the JDBC driver class. Both are
 * required to be non-null when constructed and cannot change afterwards.
 * PoolingDriverManagerConnectionProvider reads both through the getters and passes them to the
 * pooling data source factory.
 */
package com.zalberio.midev.dbms.jdbc;

import com.zalberio.midev.util.ArgumentValidator;

public final class PoolingDriverManagerConnectionDefinition implements IJDBCConnectionDefinition
  {
  private final DriverManagerConnectionDefinition m_connectionDefinition;
  private final String m_driverClassName;
  
  public PoolingDriverManagerConnectionDefinition( final DriverManagerConnectionDefinition connectionDefinition, final String driverClassName )
    {
    ArgumentValidator.assertNotNullReference("connectionDefinition", connectionDefinition);
    ArgumentValidator.assertNotNullReference("driverClassName", driverClassName);
    
    m_connectionDefinition = connectionDefinition;
    m_driverClassName = driverClassName;
    }
  
  public DriverManagerConnectionDefinition getConnectionDefinition()
    {
    return m_connectionDefinition;
    }
  
  public String getDriverClassName()
    {
    return m_driverClassName;
    }
  }
