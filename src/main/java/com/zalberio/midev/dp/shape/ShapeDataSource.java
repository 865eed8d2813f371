/*
 * Opens and caches shapefile tables for one file data source and hands the cache, the closed state
 * and table iteration to a DataSourceSupport built from the definition. openTable is synchronized,
 * so concurrent opens of equal definitions get one table. A cached table whose files changed is
 * dropped from the cache and replaced by a new one.
 */
package com.zalberio.midev.dp.shape;

import com.zalberio.midev.data.IDataSource;
import com.zalberio.midev.data.IDataSourceDefinition;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.data.ITableDefinition;
import com.zalberio.midev.dp.DataSourceSupport;
import com.zalberio.midev.dp.file.FileDataSourceDefinition;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens shapefile tables; a table is shared by equal definitions until it closes, or until its
 * files change if it is volatile.
 */
public final class ShapeDataSource implements IDataSource
{
    private static final Logger LOG = LoggerFactory.getLogger(ShapeDataSource.class);

    private final DataSourceSupport m_dataSourceSupport;

    ShapeDataSource(FileDataSourceDefinition definition)
    {
        m_dataSourceSupport = new DataSourceSupport(definition, LOG);
    }

    public IDataSourceDefinition getDefinition()
    {
        return m_dataSourceSupport.getDataSourceDefinition();
    }

    public synchronized ShapeTable openTable(ITableDefinition tableDefinition)
    {
        m_dataSourceSupport.assertNotClosed();
        // Only ShapeTableDefinition instances are accepted; any other definition type fails with a
        // ClassCastException.
        final ShapeTableDefinition definition = (ShapeTableDefinition) tableDefinition;
        final DataSourceSupport.DefinitionKey key = new DataSourceSupport.DefinitionKey(definition);
        ShapeTable table = (ShapeTable) m_dataSourceSupport.getCachedTable(key);
        // isModified can be true only for volatile tables, so a cached non-volatile table is
        // reused by each later open of an equal definition.
        if (table != null && table.isModified())
        {
            // users of the old table keep it; new opens get the changed files
            m_dataSourceSupport.remove(table);
            table = null;
        }
        if (table == null)
        {
            table = new ShapeTable(this, definition);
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
