/*
 * Opens .tab tables for one data source and caches each under a key built from its definition,
 * through DataSourceSupport, which also handles closing and iteration. On a cache miss the .tab is
 * parsed once and offered to each handler in turn; the first non-null answer is used. If no
 * handler answers, NativeTableHandler opens the file as a plain table.
 */
package com.zalberio.midev.dp.tab;

import com.zalberio.midev.data.IDataSource;
import com.zalberio.midev.data.IDataSourceDefinition;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.data.ITableDefinition;
import com.zalberio.midev.dp.DataSourceSupport;
import com.zalberio.midev.dp.file.FileDataSourceDefinition;
import com.zalberio.midev.dp.tab.tab.TABFile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens .tab tables: each {@link ITableHandler} (found with ServiceLoader) is asked in turn, and a
 * table none of them takes is opened as a plain table. Tables are shared per definition until
 * they close.
 */
public final class NativeDataSource implements IDataSource
{
    private static final Logger LOG = LoggerFactory.getLogger(NativeDataSource.class);

    /**
     * Filled once per class load, in ServiceLoader's order. That order decides which handler gets
     * a .tab that several of them could open.
     */
    private static final List<ITableHandler> HANDLERS = new ArrayList<ITableHandler>();

    static
    {
        for (ITableHandler handler : ServiceLoader.load(ITableHandler.class))
        {
            HANDLERS.add(handler);
        }
    }

    private final DataSourceSupport m_dataSourceSupport;

    public NativeDataSource(FileDataSourceDefinition definition)
    {
        m_dataSourceSupport = new DataSourceSupport(definition, LOG);
    }

    public IDataSourceDefinition getDefinition()
    {
        return m_dataSourceSupport.getDataSourceDefinition();
    }

    /**
     * Synchronized so that concurrent opens of equal definitions share one cache check and produce
     * a single table.
     */
    public synchronized IDataSourceTable openTable(ITableDefinition tableDefinition)
    {
        m_dataSourceSupport.assertNotClosed();
        final NativeTableDefinition definition = (NativeTableDefinition) tableDefinition;
        final DataSourceSupport.DefinitionKey key = new DataSourceSupport.DefinitionKey(definition);
        IDataSourceTable table = m_dataSourceSupport.getCachedTable(key);
        if (table == null)
        {
            // The .tab is parsed only on a cache miss, and the same parsed TABFile is passed to
            // every handler and to the fallback.
            final TABFile fileTAB = NativeFileReaderFactory.getTABFile(definition.getFile());
            for (ITableHandler handler : HANDLERS)
            {
                table = handler.openTable(this, definition, fileTAB);
                if (table != null)
                {
                    break;
                }
            }
            if (table == null)
            {
                table = NativeTableHandler.openSimpleTable(this, definition, fileTAB);
            }
            // Cached under the key, so a later call with an equal definition returns this table
            // until it is closed.
            m_dataSourceSupport.add(key, table);
        }
        return table;
    }

    public void close()
    {
        m_dataSourceSupport.close();
    }

    public boolean isClosed()
    {
        return m_dataSourceSupport.isClosed();
    }

    public Iterator<IDataSourceTable> iterator()
    {
        return m_dataSourceSupport.iterator();
    }
}
