/*
 * Holds a required JDBC URL and optional connection Properties, which
 * DriverManagerConnectionProvider passes to DriverManager. Equality and hashing cover both values,
 * and a null Properties matches only another null.
 */
package com.zalberio.midev.dbms.jdbc;

import com.zalberio.midev.util.ArgumentValidator;

import java.util.Properties;

/**
 * Connection definition for getting connections from DriverManager
 */
public class DriverManagerConnectionDefinition
        implements IJDBCConnectionDefinition
{
    private final String     m_jdbcURL;
    private final Properties m_connectionProperties;

    /**
     * Connection properties are used for connecting to the database.
     * @param jdbcURL The JDBC URL like "jdbc:sqlite:///C:/MapInfo/MITAB/WorldCap.db" or "jdbc:postgresql://localhost/mydb".
     * @param connectionProperties Connection properties, may be null.
     */
    public DriverManagerConnectionDefinition(String jdbcURL, Properties connectionProperties)
    {
        ArgumentValidator.assertNotNullReference("jdbcURL", jdbcURL);
        m_jdbcURL = jdbcURL;
        // The Properties object is stored by reference without a copy, so later changes made by
        // the caller show through getConnectionProperties and also change equals and hashCode.
        m_connectionProperties = connectionProperties;
    }

    public DriverManagerConnectionDefinition(String jdbcURL)
    {
        // No properties means the provider calls DriverManager with the URL alone.
        this(jdbcURL, null);
    }

    public Properties getConnectionProperties()
    {
        return m_connectionProperties;
    }

    public String getJdbcURL()
    {
        return m_jdbcURL;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if ((o == null) || (getClass() != o.getClass())) return false;

        DriverManagerConnectionDefinition that = (DriverManagerConnectionDefinition)o;

        // This is a null-safe comparison: null properties equal only null, and otherwise
        // Properties.equals compares the key/value entries.
        if (m_connectionProperties != null ? !m_connectionProperties.equals(that.m_connectionProperties) : that.m_connectionProperties != null)
            return false;
        if (!m_jdbcURL.equals(that.m_jdbcURL)) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        int result = m_jdbcURL.hashCode();
        // Uses the usual multiply-by-31 combination, with null properties contributing 0; for a
        // URL hash h and null properties the result is 31*h.
        result = 31 * result + (m_connectionProperties != null ? m_connectionProperties.hashCode() : 0);
        return result;
    }
}
