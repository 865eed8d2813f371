package com.zalberio.midev.dp;

import com.zalberio.midev.data.IDataSourceDefinition;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.data.IDataSourceTableListener;
import com.zalberio.midev.data.TableClosedEvent;
import com.zalberio.midev.util.ArgumentValidator;
import org.slf4j.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared bookkeeping of a data source: its definition, the tables it has opened (cached under a
 * key that says which definitions are equal) and its closed state. A table that closes is dropped
 * from the cache; closing the data source closes every table still open.
 */
public final class DataSourceSupport
{
    /**
     * Identifies equal table definitions; implementations provide equals and hashCode.
     */
    public interface IKey
    {
    }

    /**
     * A key under which tables are shared by equal table definitions.
     */
    public static final class DefinitionKey implements IKey
    {
        private final Object m_definition;

        /**
         * The definition must be non-null. Equality and hash come from it, so keyed definitions
         * need consistent equals and hashCode.
         */
        public DefinitionKey(Object definition)
        {
            m_definition = definition;
        }

        @Override
        public boolean equals(Object o)
        {
            return o instanceof DefinitionKey && m_definition.equals(((DefinitionKey) o).m_definition);
        }

        @Override
        public int hashCode()
        {
            return m_definition.hashCode();
        }
    }

    private final IDataSourceDefinition m_definition;
    private final Logger m_logger;
    /**
     * One key can hold several tables. Insertion order is kept, so close and iterator visit tables
     * in the order they were added.
     */
    private final Map<IKey, List<IDataSourceTable>> m_tables = new LinkedHashMap<IKey, List<IDataSourceTable>>();
    /**
     * Closed tables report back through this listener and leave the cache, possibly from another
     * thread; remove is synchronized.
     */
    private final IDataSourceTableListener m_listener = new IDataSourceTableListener()
    {
        public void tableClosed(TableClosedEvent event)
        {
            remove(event.getTable());
        }
    };
    private boolean m_closed;

    public DataSourceSupport(IDataSourceDefinition definition, Logger logger)
    {
        ArgumentValidator.assertNotNullReference("definition", definition);
        m_definition = definition;
        m_logger = logger;
    }

    public IDataSourceDefinition getDataSourceDefinition()
    {
        return m_definition;
    }

    /**
     * Caches an open table under a key and drops it again when it closes.
     */
    public synchronized void add(IKey key, IDataSourceTable table)
    {
        ArgumentValidator.assertNotNullReference("table", table);
        List<IDataSourceTable> tables = m_tables.get(key);
        if (tables == null)
        {
            tables = new ArrayList<IDataSourceTable>(1);
            m_tables.put(key, tables);
        }
        tables.add(table);
        table.add(m_listener);
    }

    /**
     * Returns the first open table cached under the key, or null.
     */
    public synchronized IDataSourceTable getCachedTable(IKey key)
    {
        final List<IDataSourceTable> tables = m_tables.get(key);
        if (tables != null)
        {
            for (IDataSourceTable table : tables)
            {
                // A closed table may still be listed until its close event arrives, so it is
                // skipped.
                if (!table.isClosed())
                {
                    return table;
                }
            }
        }
        return null;
    }

    /**
     * Returns the tables cached under the key (an empty collection if none).
     */
    public synchronized Collection<IDataSourceTable> get(IKey key)
    {
        final List<IDataSourceTable> tables = m_tables.get(key);
        // A copy, so callers can iterate while tables are added or removed.
        return tables == null ? Collections.<IDataSourceTable>emptyList() : new ArrayList<IDataSourceTable>(tables);
    }

    /**
     * Drops a table from the cache, whatever key it is under.
     */
    public synchronized void remove(IDataSourceTable table)
    {
        final Iterator<List<IDataSourceTable>> lists = m_tables.values().iterator();
        while (lists.hasNext())
        {
            final List<IDataSourceTable> tables = lists.next();
            if (tables.remove(table))
            {
                // The listener is detached only from a table that was found.
                table.remove(m_listener);
            }
            // Empty lists are dropped so the map holds no keys without tables.
            if (tables.isEmpty())
            {
                lists.remove();
            }
        }
    }

    /**
     * Iterates over a snapshot of the cached tables.
     */
    public synchronized Iterator<IDataSourceTable> iterator()
    {
        return allTables().iterator();
    }

    /**
     * Reads the flag under the lock through isClosed.
     */
    public void assertNotClosed()
    {
        if (isClosed())
        {
            throw new IllegalStateException("The data source is closed: " + m_definition);
        }
    }

    public synchronized boolean isClosed()
    {
        return m_closed;
    }

    /**
     * Closes every cached table and marks the data source closed. A table that fails to close is
     * logged and the others are still closed.
     */
    public void close()
    {
        final List<IDataSourceTable> tables;
        synchronized (this)
        {
            // A second close returns at once. Setting the flag first makes assertNotClosed fail
            // while the tables are closing.
            if (m_closed)
            {
                return;
            }
            m_closed = true;
            // A snapshot, because each table's close may call back into remove and change the map.
            // The closes run outside the lock.
            tables = allTables();
        }
        for (IDataSourceTable table : tables)
        {
            try
            {
                table.close();
            }
            catch (RuntimeException e)
            {
                if (m_logger != null)
                {
                    m_logger.warn("Could not close table " + table.getDefinition(), e);
                }
            }
        }
        // Drops whatever is left, such as tables whose close failed or sent no close event.
        synchronized (this)
        {
            m_tables.clear();
        }
    }

    private List<IDataSourceTable> allTables()
    {
        // The caller must hold the lock.
        final List<IDataSourceTable> all = new ArrayList<IDataSourceTable>();
        for (List<IDataSourceTable> tables : m_tables.values())
        {
            all.addAll(tables);
        }
        return all;
    }
}
