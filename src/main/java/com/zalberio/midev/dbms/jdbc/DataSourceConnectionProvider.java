/*
 * Hands out connections taken directly from the DataSource held by a
 * DataSourceConnectionDefinition, and adds no pooling or caching of its own, so dispose has
 * nothing to release.
 */
package com.zalberio.midev.dbms.jdbc;

import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.util.ArgumentValidator;

import java.sql.Connection;
import java.sql.SQLException;

final public class DataSourceConnectionProvider
        implements IJDBCConnectionProvider
{
    private static final Logger LOG = Logger.getInstance(DataSourceConnectionProvider.class);

    private final DataSourceConnectionDefinition m_connectionDefinition;

    public DataSourceConnectionProvider(DataSourceConnectionDefinition connectionDefinition)
    {
        ArgumentValidator.assertNotNullReference("connectionDefinition", connectionDefinition);
        m_connectionDefinition = connectionDefinition;
    }

    @Override
    public Connection obtainConnection()
    {
        try {
            // Every call goes back to the DataSource, and the returned connection belongs to the
            // caller, who must close it.
            return m_connectionDefinition.getDataSource().getConnection();
        } catch (SQLException sqle) {
            LOG.debug("Error obtaining Connection", sqle);
            // The checked SQLException is logged at debug level and rethrown unchecked, which
            // keeps the interface's signature free of a throws clause.
            throw new RuntimeException(sqle);
        }
    }

    // Defined to cooperate with the IJDBCConnectionProvider interface.
    // There is currently no dispose function required for this connection provider.
    public void dispose()
    {
    }
}
