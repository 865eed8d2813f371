package com.zalberio.midev.dbms.jdbc;

import com.zalberio.midev.util.ArgumentValidator;

import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.tomcat.jdbc.pool.DataSource;

/**
 * Thin delegate over the Tomcat pool. Every call goes straight to the wrapped DataSource.
 * dispose() is the one addition: it closes the pool and unregisters the pool's bean if the factory
 * registered one.
 */
public final class TomcatDataSource implements IDisposableDataSource
{
	private static final com.zalberio.midev.logging.Logger LOG = com.zalberio.midev.logging.Logger.getInstance(TomcatDataSource.class);

	private final DataSource m_dataSource;

	public TomcatDataSource(final DataSource dataSource)
	{
		ArgumentValidator.assertNotNullReference("dataSource", dataSource);
		m_dataSource = dataSource;
	}

	public boolean isWrapperFor(final Class<?> iface) throws SQLException
	{
		return m_dataSource.isWrapperFor(iface);
	}

	public <T> T unwrap(final Class<T> iface) throws SQLException
	{
		return m_dataSource.unwrap(iface);
	}

	public Connection getConnection(final String username, final String password) throws SQLException
	{
		return m_dataSource.getConnection(username, password);
	}

	public Connection getConnection() throws SQLException
	{
		return m_dataSource.getConnection();
	}

	@Override
	public String toString()
	{
		return m_dataSource.toString();
	}

	public PrintWriter getLogWriter() throws SQLException
	{
		return m_dataSource.getLogWriter();
	}

	public void setLogWriter(final PrintWriter out) throws SQLException
	{
		m_dataSource.setLogWriter(out);
	}

	public int getLoginTimeout()
	{
		return m_dataSource.getLoginTimeout();
	}

	public void setLoginTimeout(final int i)
	{
		m_dataSource.setLoginTimeout(i);
	}

	public void dispose()
	{
		// Closing the Tomcat DataSource closes the whole pool, not just one connection.
		m_dataSource.close();
		// The pool's bean that TomcatDataSourceFactory registers when autoRegisterMBean is set is
		// not known to the pool, so it is unregistered here under the name the factory gave it.
		try
		{
			final MBeanServer mserver = ManagementFactory.getPlatformMBeanServer();
			final ObjectName name = new ObjectName("Spatial Server:type=DataSource,name=" + m_dataSource.getPoolName());
			if (mserver.isRegistered(name))
				mserver.unregisterMBean(name);
		}
		catch (JMException exp)
		{
			LOG.warn("Failed to unregister DataSource PoolMBean - " + exp.getMessage());
		}
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		return m_dataSource.getParentLogger();
	}

}
