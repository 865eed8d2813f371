/*
 * Describes an in-memory table by the feature collection it holds. The table's name is read from
 * the collection's description on each call, and the data provider is always the shared memory
 * provider instance.
 */
package com.zalberio.midev.dp.memory;

import com.zalberio.midev.data.ITableDefinition;
import com.zalberio.midev.feature.impl.FeatureCollection;
import com.zalberio.midev.util.ArgumentValidator;

/**
 * The definition of a memory table: the features it starts with.
 */
public final class MemoryTableDefinition implements ITableDefinition
{
    private final FeatureCollection m_featureCollection;

    public MemoryTableDefinition(final FeatureCollection featureCollection)
    {
        // The collection is checked for null before it is stored, and every other method reads it.
        ArgumentValidator.assertNotNullReference("featureCollection", featureCollection);
        m_featureCollection = featureCollection;
    }

    public FeatureCollection getFeatureCollection()
    {
        return m_featureCollection;
    }

    /**
     * @return the description of the feature collection.
     */
    @Override
    public String getName()
    {
        return m_featureCollection.getDescription();
    }

    @Override
    public MemoryDataProvider getDataProvider()
    {
        return MemoryDataProvider.getInstance();
    }
}
