package com.zalberio.midev.xml.mws;

import com.zalberio.midev.cache.ICacheable;
import com.zalberio.midev.data.IConnection;
import com.zalberio.midev.data.ITableDefinition;
import com.zalberio.midev.util.PrivateAPI;
import com.zalberio.midev.util.PublicAPI;

/**
 * Data source definitions are the information required to obtain a data source.
 * 
 * Each DSD has a name, an ID, a table definition and optionally a connection.
 */
@PublicAPI
public final class DataSourceDefinition implements ICacheable
{
	private final ITableDefinition m_tableDefinition;
	private final String m_ID;
	private final String m_name;
	private final Connection m_connection;

    /**
     * Constructor requiring table definition, connection and a name.
     *
     * @param name Name of this definition.
     * @param tableDefinition Table definition.
     * @param connection Connection.
     * @param id ID of this definition.
     */
    public DataSourceDefinition(final String name, final ITableDefinition tableDefinition, final Connection connection, final String id)
    {
        // Values are stored as given with no checks, so any of them may be null.
        m_name = name;
        m_tableDefinition = tableDefinition;
        m_connection = connection;
        m_ID = id;
    }

    /**
     * Constructor requiring table definition, connection and a name.
     *
     * @param name Name of this definition.
     * @param tableDefinition Table definition.
     * @param connection Connection.
     * @param id ID of this definition.
     */
    @PrivateAPI
    public DataSourceDefinition(final String name, final ITableDefinition tableDefinition, final IConnection connection, final String id)
    {
        m_name = name;
        m_tableDefinition = tableDefinition;
        // Wraps the inner connection in a new public wrapper each time, so the getters return this
        // wrapper rather than any other that holds the same inner connection.
        m_connection = new Connection(connection);
        m_ID = id;
    }

    /**
     * Constructor requiring table definition and a name.
     *
     * @param name Name of this definition.
     * @param tableDefinition Table definition.
     * @param id ID of this definition.
     */
    @PrivateAPI
    public DataSourceDefinition(final String name, final ITableDefinition tableDefinition, final String id)
    {
        m_name = name;
        m_tableDefinition = tableDefinition;
        // Without a connection, getConnection and getInnerConnection return null and isModified
        // returns false.
        m_connection = null;
        m_ID = id;
    }

    /**
     * Get ITableDefinition associated with this data source definition.
     *
     * @return Table definition.
     */
    public ITableDefinition getTableDefinition()
    {
        return m_tableDefinition;
    }

    /**
     * Get the predefined ID associated with this DSD.
     * @return predefined ID
     */
    public String getID()
    {
        return m_ID;
    }

    /**
     * Get the name associated with this data source.
     * @return name of this data source.
     */
    public String getName()
    {
    	return m_name;
    }
    
    /**
     * Get the connection associated with this data source.
     * @return Connection for this data source.
     */
    public Connection getConnection()
    {
    	return m_connection;
    }

    /**
     * Get the inner connection associated with this DSD.
     * @return inner connection
     */
    @PrivateAPI
    public IConnection getInnerConnection()
    {
        // Guards the connectionless case; the wrapper may still hold a null inner connection,
        // which is returned as is.
        if (m_connection != null)
        {
            return m_connection.getConnection();
        }
        return null;
    }

    /**
     * @inheritDoc
     */
    @PrivateAPI
    public boolean isModified()
    {
        if (m_connection != null)
        {
            if (m_connection.getConnection() != null)
            {
                // A DSD counts as modified only through its connection; with no connection, or a
                // wrapper holding none, it reports unmodified.
                return m_connection.getConnection().isModified();
            }
        }
        return false;
    }
}
