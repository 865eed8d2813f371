/*
 * Tracks the memory tables opened through it and closes them when it closes. openTable registers
 * each table, and a table reports its own closing through tableClosed. close works through a copy
 * of the list because each table's close calls back into tableClosed and removes itself. After
 * close, openTable throws IllegalStateException.
 */
package com.zalberio.midev.dp.memory;

import com.zalberio.midev.data.IDataSource;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.data.ITableDefinition;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A data source of tables held in memory; it knows the tables it opened that are still open.
 */
public final class MemoryDataSource implements IDataSource
{
    private final MemoryDataSourceDefinition m_definition;

    private final List<IDataSourceTable> m_tables = new ArrayList<>();

    private boolean m_closed;

    MemoryDataSource(final MemoryDataSourceDefinition definition)
    {
        ArgumentValidator.assertNotNullReference("definition", definition);
        m_definition = definition;
    }

    @Override
    public MemoryDataSourceDefinition getDefinition()
    {
        return m_definition;
    }

    @Override
    public MemoryTable openTable(final ITableDefinition tableDefinition)
    {
        ArgumentValidator.assertNotNullReference("tableDefinition", tableDefinition);
        if (m_closed)
        {
            throw new IllegalStateException("The data source is closed.");
        }
        // The definition is cast, so only a MemoryTableDefinition is accepted.
        final MemoryTable table = new MemoryTable(this, (MemoryTableDefinition) tableDefinition);
        m_tables.add(table);
        return table;
    }

    void tableClosed(final MemoryTable table)
    {
        m_tables.remove(table);
    }

    @Override
    public Iterator<IDataSourceTable> iterator()
    {
        // Callers get a snapshot, so tables closed during iteration do not disturb it.
        return new ArrayList<>(m_tables).iterator();
    }

    /**
     * Closes the tables still open.
     */
    @Override
    public void close()
    {
        for (IDataSourceTable table : new ArrayList<>(m_tables))
        {
            table.close();
        }
        // The closed flag is set only after every open table has been closed; a second close finds
        // no tables left.
        m_closed = true;
    }

    @Override
    public boolean isClosed()
    {
        return m_closed;
    }
}
