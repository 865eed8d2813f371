package com.zalberio.midev.data;

/**
 * Tells that a table was closed.
 */
public final class TableClosedEvent
{
    private final IDataSourceTable m_table;

    public TableClosedEvent(IDataSourceTable table)
    {
        // The table that was closed, passed on to listeners.
        m_table = table;
    }

    public IDataSourceTable getTable()
    {
        return m_table;
    }
}
