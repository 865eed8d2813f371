package com.zalberio.midev.data;

/**
 * A table found while browsing a connection.
 */
public final class PotentialDataSourceTable
{
    private final IDataSourceTable m_table;

    public PotentialDataSourceTable(IDataSourceTable table)
    {
        // The table as given.
        m_table = table;
    }

    public IDataSourceTable getTable()
    {
        return m_table;
    }
}
