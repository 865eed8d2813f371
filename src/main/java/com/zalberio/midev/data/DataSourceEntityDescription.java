/*
 * Identifies a table, view or other entity by value. Two descriptions are equal when namespace,
 * name and type all match, with null matching null, and hashCode uses the same three fields, so
 * instances work as map and set keys.
 */
package com.zalberio.midev.data;

import java.util.Objects;

/**
 * A table, view or other entity of a data source: its namespace (may be null), name and type.
 */
public final class DataSourceEntityDescription
{
    private final DataSourceNamespace m_namespace;

    private final String m_entityName;

    private final String m_entityType;

    public DataSourceEntityDescription(DataSourceNamespace namespace, String entityName, String entityType)
    {
        m_namespace = namespace;
        m_entityName = entityName;
        m_entityType = entityType;
    }

    public DataSourceNamespace getNamespace()
    {
        return m_namespace;
    }

    public String getEntityName()
    {
        return m_entityName;
    }

    public String getEntityType()
    {
        return m_entityType;
    }

    /**
     * equals(Object) delegates to this overload; it returns false for null.
     */
    public boolean equals(DataSourceEntityDescription other)
    {
        return other != null && Objects.equals(m_namespace, other.m_namespace) && Objects.equals(m_entityName, other.m_entityName)
                && Objects.equals(m_entityType, other.m_entityType);
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof DataSourceEntityDescription && equals((DataSourceEntityDescription) obj);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(m_namespace, m_entityName, m_entityType);
    }

    @Override
    public String toString()
    {
        // Leaves out the entity type, so two descriptions that differ only in type print the same.
        // For example, schema public and name roads give public.roads, and a null namespace gives
        // just roads.
        return (m_namespace == null ? "" : m_namespace + ".") + m_entityName;
    }
}
