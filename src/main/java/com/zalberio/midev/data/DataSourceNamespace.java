/*
 * Holds an optional catalog and schema, compared and hashed by value, for qualifying entity names.
 */
package com.zalberio.midev.data;

import java.util.Objects;

/**
 * Where a data source entity lives: its schema and catalog (either may be null).
 */
public final class DataSourceNamespace
{
    private final String m_schema;

    private final String m_catalog;

    /**
     * Sets only the schema; the catalog is null.
     */
    public DataSourceNamespace(String schema)
    {
        this(null, schema);
    }

    /**
     * The catalog comes first here although the fields declare the schema first, so check the
     * argument order when calling.
     */
    public DataSourceNamespace(String catalog, String schema)
    {
        m_schema = schema;
        m_catalog = catalog;
    }

    public String getSchema()
    {
        return m_schema;
    }

    public String getCatalog()
    {
        return m_catalog;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof DataSourceNamespace))
        {
            return false;
        }
        DataSourceNamespace other = (DataSourceNamespace) obj;
        return Objects.equals(m_schema, other.m_schema) && Objects.equals(m_catalog, other.m_catalog);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(m_schema, m_catalog);
    }

    @Override
    public String toString()
    {
        // Catalog db and schema s give db.s; with both null the result is empty; a catalog without
        // a schema gives db. with a trailing dot.
        return (m_catalog == null ? "" : m_catalog + ".") + (m_schema == null ? "" : m_schema);
    }
}
