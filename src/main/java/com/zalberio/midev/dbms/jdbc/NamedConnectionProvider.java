/*
 * Resolves a DataSource by name through a JNDI context built from the definition's environment,
 * and takes connections from it. When a username is given, the connection is requested with
 * credentials. The context is created once in the constructor and reused for every lookup. dispose
 * closes the context and clears the field, so it must be the last call made on the provider.
 */
package com.zalberio.midev.dbms.jdbc;

import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.util.ArgumentValidator;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Provider of connections defined by data source name.
 */
final public class NamedConnectionProvider
        implements IJDBCConnectionProvider
{
    private static final Logger LOG = Logger.getInstance(NamedConnectionProvider.class);

    /**
     * This field is not final because dispose sets it to null.
     */
    private       Context                   m_initialContext;
    private final String                    m_dataSourceName;
    private final String                    m_username;
    private final String                    m_password;

    public NamedConnectionProvider(NamedConnectionDefinition connectionDefinition)
    {
        ArgumentValidator.assertNotNullReference("connectionDefinition", connectionDefinition);
        
        try {
            // A null environment is passed straight to InitialContext, which then uses the default
            // JNDI environment. A naming failure is logged and rethrown unchecked, so no provider
            // is created.
            m_initialContext = new InitialContext(connectionDefinition.getEnvironment());
        }
        catch (NamingException ex) {
            LOG.error("Error getting the initial context.", ex);
            throw new RuntimeException(ex);
        }

        // The definition's values are copied into fields, so the provider does not keep the
        // definition itself.
        m_dataSourceName = connectionDefinition.getDataSourceName();
        m_username = connectionDefinition.getUsername();
        m_password = connectionDefinition.getPassword();
    }

    @Override
    public Connection obtainConnection()
    {
        try {
            // The name is resolved again on every call. A bound object that is not a DataSource
            // would fail this cast with a ClassCastException.
            DataSource ds = (DataSource)m_initialContext.lookup(m_dataSourceName);
            if (ds != null) {
                // Only the username decides the path: a non-null username with a null password
                // still uses the two-argument getConnection.
                return (m_username == null) ? ds.getConnection() : ds.getConnection(m_username, m_password);
            }
            throw new RuntimeException("Unknown DataSource: " + m_dataSourceName);
        } catch (NamingException ne) {
            throw new RuntimeException(ne);
        } catch (SQLException sqle) {
            throw new RuntimeException(sqle);
        }
    }

    public void dispose()
    {
        try {
            m_initialContext.close();
        } catch (NamingException ex) {
            LOG.error("Error disposing of the initial context.", ex);
        } finally {
            // Cleared in finally, so the context reference is dropped even when close throws.
            m_initialContext = null;
        }
    }
}
