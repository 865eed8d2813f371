package com.zalberio.midev.dp.memory;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.DataSourceTableListenerSupport;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.IDataSourceTableListener;
import com.zalberio.midev.data.IDeleteableDataSourceTable;
import com.zalberio.midev.data.IUpdateableDataSourceTable;
import com.zalberio.midev.data.LegendMetadata;
import com.zalberio.midev.data.TableClosedException;
import com.zalberio.midev.data.engine.SearchUtilities;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.feature.IFeatureIterator;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.feature.IntegerKey;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.FeatureCollection;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.feature.impl.OverrideFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.util.FeatureUtilities;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.language.IDelete;
import com.zalberio.midev.language.ISearch;
import com.zalberio.midev.language.IUpdate;
import com.zalberio.midev.language.delete.FilterDelete;
import com.zalberio.midev.language.delete.PrimaryKeyDelete;
import com.zalberio.midev.language.update.BulkUpdate;
import com.zalberio.midev.language.update.FilterUpdate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.FilterEvaluator;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A table of features held in memory. It works on its own keyed copy of the definition's
 * features; searches, updates and deletes are evaluated in memory.
 */
public final class MemoryTable implements IUpdateableDataSourceTable, IDeleteableDataSourceTable
{
    private static final Logger LOG = LoggerFactory.getLogger(MemoryTable.class);

    private final MemoryDataSource m_dataSource;

    private final MemoryTableDefinition m_definition;

    private final FeatureCollection m_features;

    private final IFeatureMetadata m_featureMetadata;

    private final MemoryTableMetadata m_metadata;

    private final DataSourceTableListenerSupport m_listeners = new DataSourceTableListenerSupport(LOG);

    private final List<ICursor> m_cursors = new ArrayList<>();

    private int m_lastKey;

    MemoryTable(final MemoryDataSource dataSource, final MemoryTableDefinition definition)
    {
        m_dataSource = dataSource;
        m_definition = definition;
        final FeatureCollection source = definition.getFeatureCollection();
        m_featureMetadata = new FeatureMetadata(source.getMetadata().getAttributeDefinitions(),
                source.getMetadata().getPrimaryKeyMetadata());
        m_features = new FeatureCollection(source.getDescription(), m_featureMetadata, source.getNames(),
                source.getCustomMetadata());
        final IFeatureIterator it = source.iterator();
        while (it.hasNext())
        {
            addCopy(it.next());
        }
        it.dispose();
        final Map<CursorProperties, Object> cursorProperties = new EnumMap<>(CursorProperties.class);
        cursorProperties.put(CursorProperties.SCROLLABLE, Boolean.TRUE);
        cursorProperties.put(CursorProperties.REWINDABLE, Boolean.TRUE);
        m_metadata = new MemoryTableMetadata(m_features.getMetadata(), cursorProperties);
    }

    /**
     * @return the features of the table (each with its key).
     */
    public FeatureCollection getFeatureCollection()
    {
        return m_features;
    }

    @Override
    public MemoryTableDefinition getDefinition()
    {
        return m_definition;
    }

    @Override
    public MemoryDataSource getDataSource()
    {
        return m_dataSource;
    }

    @Override
    public MemoryTableMetadata getMetadata()
    {
        return m_metadata;
    }

    @Override
    public boolean isTransient()
    {
        return false;
    }

    @Override
    public boolean isReadOnly()
    {
        return false;
    }

    @Override
    public IFeatureIterator iterator()
    {
        return newCursor();
    }

    private ICursor newCursor()
    {
        assertNotClosed();
        final ICursor cursor = new MemoryCursor(this, m_features.getMetadata().getAttributeDefinitions());
        m_cursors.add(cursor);
        return cursor;
    }

    void disposeIteratorNotified(final ICursor cursor)
    {
        m_cursors.remove(cursor);
    }

    @Override
    public ICursor search(final ISearch search)
    {
        return search(search, null);
    }

    @Override
    public ICursor search(final ISearch search, final Map<CursorProperties, Object> cursorProperties)
    {
        ArgumentValidator.assertNotNullReference("search", search);
        return SearchUtilities.search(this, newCursor(), search, cursorProperties);
    }

    @Override
    public LegendMetadata getLegendMetadata(final String descriptionColumn, final Envelope view)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Adds a copy of {@code feature} (attributes taken by name) under a new key.
     */
    @Override
    public IKey insert(final IFeature feature)
    {
        ArgumentValidator.assertNotNullReference("feature", feature);
        assertNotClosed();
        return addCopy(feature);
    }

    private IKey addCopy(final IFeature feature)
    {
        final IKey key = IntegerKey.valueOf(++m_lastKey);
        final Feature copy = new Feature(m_featureMetadata, key);
        copyByName(feature, copy);
        m_features.add(copy);
        return key;
    }

    /**
     * Copies into {@code target} the attributes of {@code source} that it has under the same name.
     */
    private static void copyByName(final IFeature source, final IFeature target)
    {
        final AttributeDefinitionCollection from = source.getMetadata().getAttributeDefinitions();
        final AttributeDefinitionCollection to = target.getMetadata().getAttributeDefinitions();
        for (int i = 0; i < from.size(); i++)
        {
            final int index = to.indexOf(from.get(i).getName());
            if (index >= 0)
            {
                FeatureUtilities.copyAttribute(source, i, target, index, true);
            }
        }
    }

    @Override
    public List<IKey> insert(final IFeatureCollection featureCollection)
    {
        assertNotClosed();
        final List<IKey> keys = new ArrayList<>();
        final IFeatureIterator it = featureCollection.iterator();
        try
        {
            while (it.hasNext())
            {
                keys.add(insert(it.next()));
            }
        }
        finally
        {
            it.dispose();
        }
        return keys;
    }

    /**
     * All is in memory, so the commit interval changes nothing.
     */
    @Override
    public List<IKey> insert(final IFeatureCollection featureCollection, final int commitInterval)
    {
        return insert(featureCollection);
    }

    @Override
    public void add(final IFeature feature)
    {
        insert(feature);
    }

    @Override
    public void remove(final IFeature feature)
    {
        delete(new PrimaryKeyDelete(List.of(feature.getKey()), null));
    }

    @Override
    public void clear()
    {
        assertNotClosed();
        m_features.clear();
    }

    /**
     * Runs a {@link FilterUpdate} (values set on the features the filter accepts) or a
     * {@link BulkUpdate} (the features of the same key take the given features' values).
     *
     * @return the number of features updated.
     */
    @Override
    public int update(final IUpdate update)
    {
        assertNotClosed();
        int count = 0;
        if (update instanceof FilterUpdate)
        {
            final FilterUpdate filterUpdate = (FilterUpdate) update;
            final FilterEvaluator evaluator =
                    FilterEvaluator.createFilterEvaluator(m_features.getMetadata(), filterUpdate.getFilter());
            for (IFeature feature : features())
            {
                if (evaluator.evaluate(feature))
                {
                    setValues(feature, filterUpdate.getUpdateMap());
                    count++;
                }
            }
            return count;
        }
        if (update instanceof BulkUpdate)
        {
            final IFeatureIterator it = ((BulkUpdate) update).getFeatureCollection().iterator();
            while (it.hasNext())
            {
                final IFeature source = it.next();
                final IFeature target = find(source.getKey());
                if (target != null)
                {
                    copyByName(source, target);
                    count++;
                }
            }
            it.dispose();
            return count;
        }
        throw new UnsupportedOperationException("Update not supported: " + update.getClass().getName());
    }

    private static void setValues(final IFeature feature, final Map<String, IAttributeValue> values)
    {
        final IFeature source = new OverrideFeature(feature, values);
        final AttributeDefinitionCollection attributes = feature.getMetadata().getAttributeDefinitions();
        for (String name : values.keySet())
        {
            final int index = attributes.indexOf(name);
            FeatureUtilities.copyAttribute(source, index, feature, index, true);
        }
    }

    /**
     * Runs a {@link PrimaryKeyDelete} or a {@link FilterDelete}.
     *
     * @return the number of features deleted.
     */
    @Override
    public int delete(final IDelete delete)
    {
        assertNotClosed();
        final List<IFeature> doomed = new ArrayList<>();
        if (delete instanceof PrimaryKeyDelete)
        {
            final Set<IKey> keys = new HashSet<>(((PrimaryKeyDelete) delete).getPrimaryKeys());
            for (IFeature feature : features())
            {
                if (keys.contains(feature.getKey()))
                {
                    doomed.add(feature);
                }
            }
        }
        else if (delete instanceof FilterDelete)
        {
            final FilterEvaluator evaluator =
                    FilterEvaluator.createFilterEvaluator(m_features.getMetadata(), ((FilterDelete) delete).getFilter());
            for (IFeature feature : features())
            {
                if (evaluator.evaluate(feature))
                {
                    doomed.add(feature);
                }
            }
        }
        else
        {
            throw new UnsupportedOperationException("Delete not supported: " + delete.getClass().getName());
        }
        for (IFeature feature : doomed)
        {
            m_features.remove(feature);
        }
        return doomed.size();
    }

    private List<IFeature> features()
    {
        final List<IFeature> features = new ArrayList<>((int) m_features.getCount());
        for (int i = 0; i < m_features.getCount(); i++)
        {
            features.add(m_features.get(i));
        }
        return features;
    }

    private IFeature find(final IKey key)
    {
        for (int i = 0; i < m_features.getCount(); i++)
        {
            final IFeature feature = m_features.get(i);
            if (feature.getKey().equals(key))
            {
                return feature;
            }
        }
        return null;
    }

    @Override
    public void add(final IDataSourceTableListener listener)
    {
        m_listeners.add(listener);
    }

    @Override
    public void remove(final IDataSourceTableListener listener)
    {
        m_listeners.remove(listener);
    }

    /**
     * Disposes the open cursors and tells the listeners.
     */
    @Override
    public void close()
    {
        if (isClosed())
        {
            return;
        }
        for (ICursor cursor : new ArrayList<>(m_cursors))
        {
            cursor.dispose();
        }
        m_dataSource.tableClosed(this);
        m_listeners.close(this);
    }

    @Override
    public boolean isClosed()
    {
        return m_listeners.isClosed();
    }

    private void assertNotClosed()
    {
        if (isClosed())
        {
            throw new TableClosedException();
        }
    }
}
