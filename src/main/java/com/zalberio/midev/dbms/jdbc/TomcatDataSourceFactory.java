/*
 * Resolves pool settings once, at construction, from caller Properties, falling back to built-in
 * defaults for absent keys and logging each resolved value. Each createDataSource call then copies
 * those settings onto a fresh Tomcat PoolProperties, adding the URL, driver class and connection
 * properties from that call. As a result, every pool made by one factory shares its sizing,
 * eviction, validation and isolation settings. When autoRegisterMBean is set, the pool is created
 * eagerly so that its JMX bean can be registered under a fixed domain, which
 * TomcatDataSource.dispose later unregisters.
 */
package com.zalberio.midev.dbms.jdbc;

import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.util.ArgumentValidator;

import java.lang.management.ManagementFactory;
import java.util.Properties;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.commons.lang3.StringUtils;
import org.apache.tomcat.jdbc.pool.DataSource;
import org.apache.tomcat.jdbc.pool.PoolProperties;

public final class TomcatDataSourceFactory implements IPoolingDataSourceFactory
  {
  private static final Logger LOG = Logger.getInstance(TomcatDataSourceFactory.class);
  
  /**
   * Pool sizing defaults: up to 20 active connections, 10 opened when the pool starts, and at
   * least 10 kept idle.
   */
  private static final int DEFAULT_MAX_ACTIVE = 20;
  private static final int DEFAULT_MAX_IDLE = 20;
  private static final int DEFAULT_MIN_IDLE = 10;
  private static final int DEFAULT_INITIAL_SIZE = 10;
  /**
   * A borrower waits up to 30 seconds for a free connection. The evictor runs every 5 seconds and
   * treats connections idle for 60 seconds as removable.
   */
  private static final int DEFAULT_MAX_WAIT_MILLIS = 30000;
  private static final int DEFAULT_TIME_BETWEEN_EVICTION_RUNS_MILLIS = 5000;
  private static final int DEFAULT_MIN_EVICTABLE_IDLE_TIME_MILLIS = 60000;
  private static final boolean DEFAULT_REMOVE_ABANDONED = false;
  /**
   * Measured in seconds, unlike the millisecond settings around it.
   */
  private static final int DEFAULT_REMOVE_ABANDONED_TIMEOUT = 60;
  private static final boolean DEFAULT_LOG_ABANDONED = false;
  private static final boolean DEFAULT_JMX_ENABLED = true;
  /**
   * Zero leaves connections unretired by age.
   */
  private static final int DEFAULT_MAX_AGE_MILLIS = 0;
  private static final boolean DEFAULT_TEST_ON_BORROW = false;
  /**
   * Read only when testOnBorrow is true.
   */
  private static final int DEFAULT_VALIDATION_INTERVEL_MILLIS = 34000;
  /**
   * 2 equals java.sql.Connection.TRANSACTION_READ_COMMITTED.
   */
  private static final int DEFAULT_TRANSACTION_ISOLATION_LEVEL = 2;
  private static final boolean DEFAULT_AUTO_REGISTER_MBEAN = false;
  
  /**
   * Keys match those the constructor reads, so passing this table back in reproduces the defaults.
   * defaultAutoCommit, testOnBorrow, validationInterval and autoRegisterMBean are not in the
   * table; their defaults exist only in the constants or as null.
   */
  private static final Properties DEFAULT_PROPERTIES = new Properties();
  static
    {
    DEFAULT_PROPERTIES.setProperty( "maxActive",                        Integer.toString(DEFAULT_MAX_ACTIVE) );
    DEFAULT_PROPERTIES.setProperty( "maxIdle",                          Integer.toString(DEFAULT_MAX_IDLE) );
    DEFAULT_PROPERTIES.setProperty( "minIdle",                          Integer.toString(DEFAULT_MIN_IDLE) );
    DEFAULT_PROPERTIES.setProperty( "initialSize",                      Integer.toString(DEFAULT_INITIAL_SIZE) );
    DEFAULT_PROPERTIES.setProperty( "maxWaitMillis",                    Integer.toString(DEFAULT_MAX_WAIT_MILLIS) );
    DEFAULT_PROPERTIES.setProperty( "timeBetweenEvictionRunsMillis",    Integer.toString(DEFAULT_TIME_BETWEEN_EVICTION_RUNS_MILLIS) );
    DEFAULT_PROPERTIES.setProperty( "minEvictableIdleTimeMillis",       Integer.toString(DEFAULT_MIN_EVICTABLE_IDLE_TIME_MILLIS) );
    DEFAULT_PROPERTIES.setProperty( "removeAbandoned",                  Boolean.toString(DEFAULT_REMOVE_ABANDONED) );
    DEFAULT_PROPERTIES.setProperty( "removeAbandonedTimeout",           Integer.toString(DEFAULT_REMOVE_ABANDONED_TIMEOUT) );
    DEFAULT_PROPERTIES.setProperty( "logAbandoned",                     Boolean.toString(DEFAULT_LOG_ABANDONED) );
    DEFAULT_PROPERTIES.setProperty( "jmxEnabled",                       Boolean.toString(DEFAULT_JMX_ENABLED) );
    DEFAULT_PROPERTIES.setProperty( "maxAgeMillis",                     Integer.toString(DEFAULT_MAX_AGE_MILLIS) );
    DEFAULT_PROPERTIES.setProperty( "transactionIsolationLevel",        Integer.toString(DEFAULT_TRANSACTION_ISOLATION_LEVEL) );
    }
  
  /**
   * Returns a separate copy, so a caller can edit it without changing the shared static table.
   */
  public static Properties getDefaultProperties() { return (Properties)DEFAULT_PROPERTIES.clone(); }
  
  /**
   * Kept as a Boolean so that an absent key stays null instead of becoming false, and that null is
   * what reaches PoolProperties.
   */
  private Boolean m_defaultAutoCommit;
  private int m_maxActive;
  private int m_maxIdle;
  private int m_minIdle;
  private int m_initialSize;
  private int m_maxWaitMillis;
  private int m_timeBetweenEvictionRunsMillis;
  private int m_minEvictableIdleTimeMillis;
  private boolean m_removeAbandoned;
  private int m_removeAbandonedTimeout;
  private boolean m_logAbandoned;
  private boolean m_jmxEnabled;
  /**
   * Filled from an int lookup, so values above Integer.MAX_VALUE cannot be configured.
   */
  private long m_maxAgeMillis;
  private boolean m_testOnBorrow;
  private String m_validationQuery;
  private String m_validatorClassName;
  /**
   * Stays 0 unless testOnBorrow was true at construction.
   */
  private int m_validationInterval;
  private String m_jdbcInterceptors;
  private int m_transactionIsolationLevel;
  private boolean m_autoRegisterMBean;
  
  /**
   * Every setting is read here, so later edits to the caller's Properties do not affect this
   * factory. A malformed number, for example maxActive=abc, throws NumberFormatException from
   * here.
   */
  public TomcatDataSourceFactory(final Properties properties)
    {
    ArgumentValidator.assertNotNullReference("properties", properties);
    
    final PropertiesEx propertiesEx = new PropertiesEx(properties);
    
    // Has no default: when the key is absent, the field is null and "defaultAutoCommit = null" is
    // logged.
    m_defaultAutoCommit = propertiesEx.getBoolean("defaultAutoCommit");
    LOG.info("defaultAutoCommit = " + m_defaultAutoCommit);
    m_maxActive = propertiesEx.getInt("maxActive", Integer.valueOf(DEFAULT_MAX_ACTIVE)).intValue();
    LOG.info("maxActive = " + m_maxActive);
    m_maxIdle = propertiesEx.getInt("maxIdle", Integer.valueOf(DEFAULT_MAX_IDLE)).intValue();
    LOG.info("maxIdle = " + m_maxIdle);
    m_minIdle = propertiesEx.getInt("minIdle", Integer.valueOf(DEFAULT_MIN_IDLE)).intValue();
    LOG.info("minIdle = " + m_minIdle);
    m_initialSize = propertiesEx.getInt("initialSize", Integer.valueOf(DEFAULT_INITIAL_SIZE)).intValue();
    LOG.info("initialSize = " + m_initialSize);
    m_maxWaitMillis = propertiesEx.getInt("maxWaitMillis", Integer.valueOf(DEFAULT_MAX_WAIT_MILLIS)).intValue();
    LOG.info("maxWaitMillis = " + m_maxWaitMillis);
    m_timeBetweenEvictionRunsMillis = propertiesEx.getInt("timeBetweenEvictionRunsMillis", Integer.valueOf(DEFAULT_TIME_BETWEEN_EVICTION_RUNS_MILLIS)).intValue();
    LOG.info("timeBetweenEvictionRunsMillis = " + m_timeBetweenEvictionRunsMillis);
    m_minEvictableIdleTimeMillis = propertiesEx.getInt("minEvictableIdleTimeMillis", Integer.valueOf(DEFAULT_MIN_EVICTABLE_IDLE_TIME_MILLIS)).intValue();
    LOG.info("minEvictableIdleTimeMillis = " + m_minEvictableIdleTimeMillis);
    m_removeAbandoned = propertiesEx.getBoolean("removeAbandoned", Boolean.valueOf(DEFAULT_REMOVE_ABANDONED)).booleanValue();
    LOG.info("removeAbandoned = " + m_removeAbandoned);
    m_removeAbandonedTimeout = propertiesEx.getInt("removeAbandonedTimeout", Integer.valueOf(DEFAULT_REMOVE_ABANDONED_TIMEOUT)).intValue();
    LOG.info("removeAbandonedTimeout = " + m_removeAbandonedTimeout);
    m_logAbandoned = propertiesEx.getBoolean("logAbandoned", Boolean.valueOf(DEFAULT_LOG_ABANDONED)).booleanValue();
    LOG.info("logAbandoned = " + m_logAbandoned);
    m_jmxEnabled = propertiesEx.getBoolean("jmxEnabled", Boolean.valueOf(DEFAULT_JMX_ENABLED)).booleanValue();
    LOG.info("jmxEnabled = " + m_jmxEnabled);
    m_maxAgeMillis = propertiesEx.getInt("maxAgeMillis", Integer.valueOf(DEFAULT_MAX_AGE_MILLIS)).intValue();
    LOG.info("maxAgeMillis = " + m_maxAgeMillis);
    m_testOnBorrow = propertiesEx.getBoolean("testOnBorrow", Boolean.valueOf(DEFAULT_TEST_ON_BORROW)).booleanValue();
    LOG.info("testOnBorrow = " + m_testOnBorrow);
    m_validatorClassName = propertiesEx.getString("validatorClassName");
    LOG.info("validatorClassName = " + m_validatorClassName);
    m_validationQuery = propertiesEx.getString("validationQuery");
    LOG.info("validationQuery = " + m_validationQuery);
    // When borrow testing is off, validationInterval is never read, so the pool receives 0 even if
    // the key is set.
    if (m_testOnBorrow)
      {
      m_validationInterval = propertiesEx.getInt("validationInterval", Integer.valueOf(DEFAULT_VALIDATION_INTERVEL_MILLIS)).intValue();
      LOG.info("validationInterval = " + m_validationInterval);
      }
    m_jdbcInterceptors = propertiesEx.getString("jdbcInterceptors");
    LOG.info("jdbcInterceptors = " + m_jdbcInterceptors);
    // Given as a raw int: "8", for instance, is passed on as is and stands for
    // TRANSACTION_SERIALIZABLE.
    m_transactionIsolationLevel = propertiesEx.getInt("transactionIsolationLevel", Integer.valueOf(DEFAULT_TRANSACTION_ISOLATION_LEVEL)).intValue();
    LOG.info("transactionIsolationLevel = " + m_transactionIsolationLevel);
    m_autoRegisterMBean = propertiesEx.getBoolean("autoRegisterMBean", Boolean.valueOf(DEFAULT_AUTO_REGISTER_MBEAN)).booleanValue();
    LOG.info("autoRegisterMBean = " + m_autoRegisterMBean);
    }
  
  @Override
  public IDisposableDataSource createDataSource(final String driverClassName, final DriverManagerConnectionDefinition connectionDefinition)
    {
    return new TomcatDataSource(createPoolDataSource(driverClassName, connectionDefinition) );
    }
  
  /**
   * Builds new PoolProperties on every call, so pools never share a configuration object. The
   * connection definition's Properties go to the pool as returned by its getter.
   */
  protected DataSource createPoolDataSource(final String driverClassName, final DriverManagerConnectionDefinition connectionDefinition)
    {
    ArgumentValidator.assertNotNullReference("driverClassName", driverClassName);
    ArgumentValidator.assertNotNullReference("driverManagerConnectionDefinition", connectionDefinition);
    
    final String jdbcUri = connectionDefinition.getJdbcURL();
    final Properties connectionProperties = connectionDefinition.getConnectionProperties();
    
    final PoolProperties poolProperties = new PoolProperties();
    poolProperties.setUrl(jdbcUri);
    poolProperties.setDriverClassName(driverClassName);
    poolProperties.setDbProperties(connectionProperties);
    // May be null when the key was absent.
    poolProperties.setDefaultAutoCommit(m_defaultAutoCommit);
    poolProperties.setInitialSize(m_initialSize);
    poolProperties.setMaxActive(m_maxActive);
    poolProperties.setMaxAge(m_maxAgeMillis);
    poolProperties.setMaxIdle(m_maxIdle);
    poolProperties.setMaxWait(m_maxWaitMillis);
    poolProperties.setMinEvictableIdleTimeMillis(m_minEvictableIdleTimeMillis);
    poolProperties.setMinIdle(m_minIdle);
    poolProperties.setRemoveAbandoned(m_removeAbandoned);
    poolProperties.setRemoveAbandonedTimeout(m_removeAbandonedTimeout);
    poolProperties.setTimeBetweenEvictionRunsMillis(m_timeBetweenEvictionRunsMillis);
    poolProperties.setJmxEnabled(m_jmxEnabled);
    poolProperties.setLogAbandoned(m_logAbandoned);
    poolProperties.setTestOnBorrow(m_testOnBorrow);
    // The validator class is loaded and instantiated once per pool. An unknown or unusable class
    // name surfaces here as IllegalArgumentException, before any pool exists.
    if (StringUtils.isNotEmpty(m_validatorClassName))
    	poolProperties.setValidator(TomcatValidatorAdapter.withValidator(m_validatorClassName));
    // Set even when null, as are the interceptor list and validation interval.
    poolProperties.setValidationQuery(m_validationQuery);
    poolProperties.setValidationInterval(m_validationInterval);
    poolProperties.setDefaultTransactionIsolation(m_transactionIsolationLevel);
    poolProperties.setJdbcInterceptors(m_jdbcInterceptors);

    // Optionally register the pool's JMX bean with the platform MBean server
    final DataSource ds = new DataSource(poolProperties);
    // getPool() has a pool only after createPool, so the pool, and its initialSize connections,
    // are created now rather than at the first borrow.
    if (m_autoRegisterMBean) {
      try {
        ds.createPool();
        final MBeanServer mserver = ManagementFactory.getPlatformMBeanServer();
        // TomcatDataSource.dispose rebuilds this name with the same "Spatial Server" domain and
        // type to unregister the bean, so the two must stay in step.
        mserver.registerMBean(ds.getPool().getJmxPool(), new ObjectName("Spatial Server:type=DataSource,name=" + ds.getPool().getJmxPool().getName()));
      } catch (Exception exp) {
        LOG.warn("Failed to register DataSource PoolMBean - " + exp.getMessage());
      }
    }
    
    return ds;
    }
  }
