package com.zalberio.midev.xml.mws;

import com.zalberio.midev.util.ArgumentValidator;

import java.util.Properties;

/**
 * This class stores a series of connected objects:
 * <ul><li>JDBC Url - a JDBC driver URL to connect to</li>
 * <li>Driver Class Name - the name of the JDBC driver class used</li>
 * <li>Properties - a properties set passed to the JDBC connection</li></ul>
 */
public final class JDBCDriverParameters 
{
	private final String m_jdbcUrl;
	private final String m_driverClassName;
	private final Properties m_properties;
	
	/**
	 * Constructor
	 * @param jdbcUrl the JDBC URL driver. Cannot be null.
	 * @param driverClassName the driver class name being used for this driver. May be <b>null</b>.
	 * @param properties a property set passed to the JDBC driver. If <b>null</b> is passed then a blank property set is used.
	 */
	public JDBCDriverParameters(String jdbcUrl, String driverClassName, Properties properties)
	{
		// The URL is required, while the driver class name may remain null.
		ArgumentValidator.assertNotNullReference("jdbcUrl", jdbcUrl);
		m_jdbcUrl = jdbcUrl;
		m_driverClassName = driverClassName;
		// A null properties argument is replaced by an empty set, so getProperties never returns
		// null; a supplied set is kept as the same object, so later changes to it by the caller
		// are visible here.
		m_properties = properties == null ? new Properties() : properties;
	}
	
	/**
	 * Get the JDBC URL driver. Never null.
	 */
	public String getJdbcUrl()
	{
		return m_jdbcUrl;
	}
	
	/**
	 * Get the driver class name. May be <b>null</b>.
	 */
	public String getDriverClassName()
	{
		return m_driverClassName;
	}
	
	/**
	 * Get the properties set passed to JDBC. Never null.
	 */
	public Properties getProperties()
	{
		return m_properties;
	}
}
