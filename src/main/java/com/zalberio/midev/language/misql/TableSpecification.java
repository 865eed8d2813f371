/*
 * Holds one from-list entry as an immutable pair of table name and alias, compared and hashed by
 * both fields. Two entries for the same table with different aliases are therefore unequal.
 */
package com.zalberio.midev.language.misql;

import java.util.Objects;

/**
 * A table of a MISQL from list: a table name and an optional alias.
 */
public final class TableSpecification
{
    private final String m_table;

    private final String m_alias;

    public TableSpecification(String table, String alias)
    {
        m_table = table;
        m_alias = alias;
    }

    public TableSpecification(String table)
    {
        // An entry written without an alias keeps a null alias.
        this(table, null);
    }

    public String getTable()
    {
        return m_table;
    }

    public String getAlias()
    {
        return m_alias;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null || getClass() != obj.getClass())
        {
            return false;
        }
        final TableSpecification other = (TableSpecification) obj;
        // Objects.equals lets either field be null, so a null alias matches only another null
        // alias.
        return Objects.equals(m_table, other.m_table) && Objects.equals(m_alias, other.m_alias);
    }

    @Override
    public int hashCode()
    {
        // Hashes the same two fields that equals compares, so equal entries hash alike.
        return Objects.hash(m_table, m_alias);
    }

    @Override
    public String toString()
    {
        return "TableSpecification{" + "table=" + m_table + ", " + "alias=" + m_alias + "}";
    }
}
