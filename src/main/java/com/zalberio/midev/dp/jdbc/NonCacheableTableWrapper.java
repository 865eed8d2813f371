/*
 * Wraps another table and forwards each call unchanged to it, holding no state beyond that
 * reference. Reads, searches, inserts, collection edits, listener registration and closing all go
 * straight to the wrapped table, so their results and exceptions are the wrapped table's. The
 * wrapper always declares the updatable and deletable interfaces, and update and delete check at
 * run time whether the wrapped table really implements them.
 */
package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.IDataSource;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.data.IDataSourceTableListener;
import com.zalberio.midev.data.IDeleteableDataSourceTable;
import com.zalberio.midev.data.ITableDefinition;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.data.IUpdateableDataSourceTable;
import com.zalberio.midev.data.LegendMetadata;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.feature.IFeatureIterator;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.language.IDelete;
import com.zalberio.midev.language.ISearch;
import com.zalberio.midev.language.IUpdate;

import java.util.List;
import java.util.Map;

/**
 * A table wrapper that delegates every call to another table,
 * so that the delegate table is not cached by the data provider.
 */
public final class NonCacheableTableWrapper implements IDataSourceTable, IUpdateableDataSourceTable, IDeleteableDataSourceTable
{
    /**
     * The underlying table.
     */
    private final IDataSourceTable m_table;

    /**
     * Construct a non-cacheable table wrapper around the supplied table.
     * @param table the table to delegate to.
     */
    public NonCacheableTableWrapper(IDataSourceTable table)
    {
        // Stored without a null check; with null, most calls fail with a NullPointerException, but
        // update and delete throw UnsupportedOperationException because the instanceof test is
        // false for null.
        m_table = table;
    }

    // IDataSourceTable interface.

    /**
     * {@inheritDoc}
     */
    @Override
    public ITableDefinition getDefinition()
    {
        return m_table.getDefinition();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IDataSource getDataSource()
    {
        return m_table.getDataSource();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ITableMetadata getMetadata()
    {
        return m_table.getMetadata();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ICursor search(ISearch search)
    {
        // The search is passed through untouched, so the cursor and what it returns come from the
        // wrapped table.
        return m_table.search(search);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ICursor search(ISearch search, Map<CursorProperties,Object> cursorProperties)
    {
        return m_table.search(search, cursorProperties);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void close()
    {
        // Closing the wrapper closes the wrapped table, and isClosed then reports the wrapped
        // table's state.
        m_table.close();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isClosed()
    {
        return m_table.isClosed();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void add(IDataSourceTableListener listener)
    {
        // Listeners are registered on the wrapped table, so they receive only the notifications
        // that table sends.
        m_table.add(listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void remove(IDataSourceTableListener listener)
    {
        m_table.remove(listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LegendMetadata getLegendMetadata(String descriptionColumn, Envelope view)
    {
        return m_table.getLegendMetadata(descriptionColumn, view);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IKey insert(IFeature feature)
    {
        return m_table.insert(feature);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<IKey> insert(IFeatureCollection featureCollection)
    {
        return m_table.insert(featureCollection);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<IKey> insert(IFeatureCollection featureCollection, int commitInterval)
    {
        // The commit interval is forwarded as is; how it is interpreted, including zero or
        // negative values, is up to the wrapped table.
        return m_table.insert(featureCollection, commitInterval);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isTransient()
    {
        return m_table.isTransient();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isReadOnly()
    {
        // Read-only status is the wrapped table's, even though this class always declares the
        // updatable interface.
        return m_table.isReadOnly();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IFeatureIterator iterator()
    {
        return m_table.iterator();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void add(IFeature feature)
    {
        m_table.add(feature);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addAll(IFeatureCollection features)
    {
        m_table.addAll(features);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void remove(IFeature feature)
    {
        m_table.remove(feature);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeAll(IFeatureCollection features)
    {
        m_table.removeAll(features);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clear()
    {
        m_table.clear();
    }

    //---- IDeleteableDataSourceTable --------------------------------------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    public int delete(IDelete delete)
    {
        // Example: wrapping a table that implements only IDataSourceTable makes delete throw
        // UnsupportedOperationException instead of a ClassCastException from the cast below.
        if(!(m_table instanceof IDeleteableDataSourceTable))
        {
            throw new UnsupportedOperationException("Delete");
        }

        // The cast cannot fail here because the check above has passed.
        return ((IDeleteableDataSourceTable)m_table).delete(delete);
    }

    //---- IUpdateableDataSourceTable --------------------------------------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    public int update(IUpdate update)
    {
        // The same guard as in delete, so a table without update support gives a clear
        // UnsupportedOperationException.
        if(!(m_table instanceof IUpdateableDataSourceTable))
        {
            throw new UnsupportedOperationException("Update");
        }

        return ((IUpdateableDataSourceTable)m_table).update(update);
    }
}
