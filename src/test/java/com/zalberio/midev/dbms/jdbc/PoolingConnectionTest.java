package com.zalberio.midev.dbms.jdbc;

import com.zalberio.midev.dp.jdbc.JDBCDataSourceSupport;

import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PoolingConnectionTest
{
    @Test
    void pooledConnectionsComeFromTheTomcatPoolAndWork() throws Exception
    {
        // createByUrl gives a DriverManagerConnectionDefinition for a plain JDBC URL, which the
        // pooling definition wraps with the driver class.
        final DriverManagerConnectionDefinition definition = (DriverManagerConnectionDefinition)
                JDBCConnectionDefinitionFactory.createByUrl("jdbc:h2:mem:pooling", "sa", "");
        final IJDBCConnectionProvider provider = JDBCDataSourceSupport.getConnectionProvider(
                new PoolingDriverManagerConnectionDefinition(definition, "org.h2.Driver"));
        try (Connection connection = provider.obtainConnection();
             Statement statement = connection.createStatement();
             ResultSet rs = statement.executeQuery("SELECT 6 * 7"))
        {
            // The connection must come from the pool, not straight from the driver.
            assertTrue(connection instanceof javax.sql.PooledConnection);
            rs.next();
            // SELECT 6 * 7 shows the pooled connection actually runs queries.
            assertEquals(42, rs.getInt(1));
        }
        finally
        {
            // The provider is disposed even when an assertion fails.
            provider.dispose();
        }
    }
}
