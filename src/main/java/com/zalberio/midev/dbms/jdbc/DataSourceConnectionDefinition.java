/*
 * Wraps a required DataSource so that a provider can later take connections from it. Equality and
 * hashing delegate entirely to that DataSource, so two definitions match exactly when their
 * DataSources are equal.
 */
package com.zalberio.midev.dbms.jdbc;

import com.zalberio.midev.util.ArgumentValidator;

import javax.sql.DataSource;

/**
 * Connection definition for getting connections from datasource
 */
final public class DataSourceConnectionDefinition
        implements IJDBCConnectionDefinition
{
    private final DataSource m_dataSource;

    public DataSourceConnectionDefinition(DataSource dataSource)
    {
        // Rejecting null here lets equals and hashCode dereference m_dataSource without null
        // checks.
        ArgumentValidator.assertNotNullReference("dataSource", dataSource);
        m_dataSource = dataSource;
    }

    /**
     * The data source reference
     * @return the data source reference
     */
    public DataSource getDataSource()
    {
        return m_dataSource;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if ((o == null) || (getClass() != o.getClass())) return false;

        DataSourceConnectionDefinition that = (DataSourceConnectionDefinition)o;

        if (!m_dataSource.equals(that.m_dataSource)) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        return m_dataSource.hashCode();
    }
}
