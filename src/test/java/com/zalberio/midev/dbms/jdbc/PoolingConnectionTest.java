/*
 * Tests the pooled JDBC path against in-memory H2 databases. The first test wraps a driver-manager
 * definition in a pooling definition, asks JDBCDataSourceSupport for a provider and checks that
 * the connection it hands out is a pooled one that runs a query. The second test builds a data
 * source with the Tomcat factory, with MBean registration switched on, and counts the registered
 * pool beans before creation, after creation and after dispose. Each test disposes what it opened.
 */
package com.zalberio.midev.dbms.jdbc;

import com.zalberio.midev.dp.jdbc.JDBCDataSourceSupport;

import org.junit.jupiter.api.Test;

import java.lang.management.ManagementFactory;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PoolingConnectionTest
{
    @Test
    void pooledConnectionsComeFromTheTomcatPoolAndWork() throws Exception
    {
        // createByUrl returns a general definition; the cast holds for a plain URL with user and
        // password, and a ClassCastException fails the test otherwise.
        final DriverManagerConnectionDefinition definition = (DriverManagerConnectionDefinition)
                JDBCConnectionDefinitionFactory.createByUrl("jdbc:h2:mem:pooling", "sa", "");
        final IJDBCConnectionProvider provider = JDBCDataSourceSupport.getConnectionProvider(
                new PoolingDriverManagerConnectionDefinition(definition, "org.h2.Driver"));
        try (Connection connection = provider.obtainConnection();
             Statement statement = connection.createStatement();
             ResultSet rs = statement.executeQuery("SELECT 6 * 7"))
        {
            // The check is on the connection's type, so a bare H2 connection handed out without
            // the pool fails here.
            assertTrue(connection instanceof javax.sql.PooledConnection);
            rs.next();
            // The database evaluates 6 * 7, so reading 42 shows the statement really ran over the
            // pooled connection.
            assertEquals(42, rs.getInt(1));
        }
        finally
        {
            // Disposing in finally closes the pool even when an assertion above fails.
            provider.dispose();
        }
    }

    @Test
    void disposeUnregistersTheAutoRegisteredPoolBean() throws Exception
    {
        final Properties properties = TomcatDataSourceFactory.getDefaultProperties();
        // With this property the pool registers itself with the platform MBean server, which the
        // counts below observe.
        properties.setProperty("autoRegisterMBean", "true");
        properties.setProperty("initialSize", "1");
        final DriverManagerConnectionDefinition definition = (DriverManagerConnectionDefinition)
                JDBCConnectionDefinitionFactory.createByUrl("jdbc:h2:mem:poolbean", "sa", "");
        final MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        // The pattern matches every bean of type DataSource in that domain.
        final ObjectName beans = new ObjectName("Spatial Server:type=DataSource,*");
        // Counting relative to the beans present before keeps the test independent of pools that
        // other tests in the same JVM leave registered.
        final int before = server.queryNames(beans, null).size();

        final IDisposableDataSource dataSource = new TomcatDataSourceFactory(properties).createDataSource("org.h2.Driver", definition);
        assertEquals(before + 1, server.queryNames(beans, null).size());
        dataSource.dispose();

        // Back to the starting count shows dispose removed the bean it registered, not just closed
        // the pool.
        assertEquals(before, server.queryNames(beans, null).size());
    }
}
