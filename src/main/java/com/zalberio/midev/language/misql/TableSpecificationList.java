package com.zalberio.midev.language.misql;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The tables of a MISQL from list, in order.
 */
public final class TableSpecificationList implements Iterable<TableSpecification>
{
    private final List<TableSpecification> m_tables = new ArrayList<>();

    public TableSpecificationList()
    {
    }

    public void add(TableSpecification table)
    {
        m_tables.add(table);
    }

    public TableSpecification get(int index)
    {
        return m_tables.get(index);
    }

    public int size()
    {
        return m_tables.size();
    }

    /**
     * @return the table an alias or a table name stands for (ignoring case), or null when the
     *         list has no such table.
     */
    public String getTableName(String aliasOrName)
    {
        // Entries are tried in from-list order and the first whose alias or table name matches
        // wins, so a later duplicate is never returned. Example: for "roads r, rivers", "R" gives
        // "roads". A null alias never matches, but aliasOrName itself must not be null.
        for (TableSpecification table : m_tables)
        {
            if (aliasOrName.equalsIgnoreCase(table.getAlias()) || aliasOrName.equalsIgnoreCase(table.getTable()))
            {
                return table.getTable();
            }
        }
        return null;
    }

    @Override
    public Iterator<TableSpecification> iterator()
    {
        return m_tables.iterator();
    }

    @Override
    public boolean equals(Object obj)
    {
        // Equality follows list order, so the same tables in another order are not equal.
        return obj instanceof TableSpecificationList && m_tables.equals(((TableSpecificationList) obj).m_tables);
    }

    @Override
    public int hashCode()
    {
        return m_tables.hashCode();
    }

    @Override
    public String toString()
    {
        return m_tables.toString();
    }
}
