package com.zalberio.midev.dbms.jdbc;

import com.zalberio.midev.util.ArgumentValidator;

import java.util.Hashtable;

/**
 * Connection definition for getting connection by name
 */
final public class NamedConnectionDefinition
        implements IJDBCConnectionDefinition
{
    private final String              m_dataSourceName;
    private final String              m_username;
    private final String              m_password;
    private final Hashtable<?, ?> m_environment;

    public NamedConnectionDefinition(String dataSourceName)
    {
    	this(dataSourceName, null, null);
    }

    public NamedConnectionDefinition(String dataSourceName, String username, String password)
    {
        this(dataSourceName, username, password, null);
    }

    /**
     * The named connection definition
     * @param dataSourceName the name of the data source
     * @param username the name of the user or null if no authentication is necessary
     * @param password the password of the user or null if no authentication is necessary
     * @param environment the list of environment properties
     */
    public NamedConnectionDefinition(String dataSourceName, String username, String password, final Hashtable<?, ?> environment)
    {
        // Rejects a null or empty name, since it is the lookup key.
        ArgumentValidator.assertNotEmptyString("dataSourceName", dataSourceName);
        m_dataSourceName = dataSourceName;
        m_username = username;
        m_password = password;
        m_environment = environment;
    }

    /**
     * The name of the data source
     * @return the name of the data source
     */
    public String getDataSourceName()
    {
        return m_dataSourceName;
    }

    /**
     * The name of the user
     * @return the username or null if no authentication is necessary
     */
    public String getUsername()
    {
        return m_username;
    }

    /**
     * The password of the named user
     * @return the password or null if no authentication is necessary
     */
    public String getPassword()
    {
        return m_password;
    }

    /**
     * The list of environment properties
     * @return list of environment properties
     */
    public Hashtable<?, ?> getEnvironment()
    {
        return m_environment;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if ((o == null) || (getClass() != o.getClass())) return false;

        NamedConnectionDefinition that = (NamedConnectionDefinition)o;

        if (!m_dataSourceName.equals(that.m_dataSourceName)) return false;
        if (m_environment != null ? !m_environment.equals(that.m_environment) : that.m_environment != null) return false;
        // The password is part of equality, so the same data source used with different
        // credentials gives different definitions.
        if (m_password != null ? !m_password.equals(that.m_password) : that.m_password != null) return false;
        if (m_username != null ? !m_username.equals(that.m_username) : that.m_username != null) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Uses the same fields as equals, so equal definitions hash alike.
        int result = m_dataSourceName.hashCode();
        result = 31 * result + (m_username != null ? m_username.hashCode() : 0);
        result = 31 * result + (m_password != null ? m_password.hashCode() : 0);
        result = 31 * result + (m_environment != null ? m_environment.hashCode() : 0);
        return result;
    }
}
