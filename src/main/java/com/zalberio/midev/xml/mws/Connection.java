package com.zalberio.midev.xml.mws;

import com.zalberio.midev.data.IConnection;
import com.zalberio.midev.data.IDataSource;
import com.zalberio.midev.data.IDataSourceDefinition;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.PrivateAPI;
import com.zalberio.midev.util.PublicAPI;

/**
 * Connection object with a unique name which is used for reference 
 * in a DataSourceDefinition.
 */
@PublicAPI
public final class Connection
{
	/**
	 * Wraps the data-layer connection; every getter delegates to it, so this class keeps no state
	 * of its own.
	 */
	private final IConnection m_connection;

	/**
	 * Constructor for a connection object.
	 * @param name Name of the connection object.
	 * @param dataSourceDefinition Data source definition object that describes the data source for this connection.
	 */
	public Connection(final String name, final IDataSourceDefinition dataSourceDefinition)
	{
        // Only the definition is checked here; the name is passed through unchecked to the
        // data-layer constructor.
        ArgumentValidator.assertNotNullReference("dataSourceDefinition", dataSourceDefinition);
		m_connection = new com.zalberio.midev.data.Connection(name, dataSourceDefinition);
	}

    @PrivateAPI
    public Connection(final IConnection connection)
    {
        // No null check, unlike the public constructor; a null here makes every getter throw.
        m_connection = connection;
    }

    @PrivateAPI
    public IConnection getConnection()
    {
        return m_connection;
    }

	/**
	 * Get the name of this connection.
	 * @return Connection name
	 */
	public String getName()
	{
		return m_connection.getName();
	}

	/**
	 * Get the DataSourceDefinition associated with this connection.
	 * @return Data source definition
	 */
	public IDataSourceDefinition getDataSourceDefinition()
	{
		return m_connection.getDataSourceDefinition();
	}

    /**
     * Get the data source associated with this connection.
     * @return The data source
     */
    public IDataSource getDataSource()
    {
        return m_connection.getDataSource();
    }
}
