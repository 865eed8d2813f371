package com.zalberio.midev.dp.tab;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

/**
 * Gives the features of a seamless cursor the keys of the seamless table: "child:key", the child
 * being the table the feature came from.
 */
final class SeamlessPrimaryKeyCursor implements ICursor
{
    private final SeamlessCursor m_cursor;
    private final AttributeDefinitionCollection m_attributeDefinitions;

    /**
     * @param attributeDefinitions the columns to report, or null for those of the seamless cursor
     */
    SeamlessPrimaryKeyCursor(SeamlessCursor cursor, AttributeDefinitionCollection attributeDefinitions)
    {
        m_cursor = cursor;
        m_attributeDefinitions = attributeDefinitions;
    }

    public AttributeDefinitionCollection getAttributeDefinitions()
    {
        return m_attributeDefinitions == null ? m_cursor.getAttributeDefinitions() : m_attributeDefinitions;
    }

    public boolean hasNext()
    {
        return m_cursor.hasNext();
    }

    /**
     * The table name is read after next(), so it names the child that produced this feature.
     * Reading it before the call could name the previous child.
     */
    public IFeature next()
    {
        final IFeature feature = m_cursor.next();
        return SeamlessUtil.buildFeatureWithSeamlessKey(feature, m_cursor.getCurrentTableName());
    }

    /**
     * Forward only: hasPrevious, previous and rewind all throw.
     */
    public boolean isScrollable()
    {
        return false;
    }

    public boolean hasPrevious()
    {
        throw new UnsupportedOperationException();
    }

    public IFeature previous()
    {
        throw new UnsupportedOperationException();
    }

    public boolean isRewindable()
    {
        return false;
    }

    public void rewind()
    {
        throw new UnsupportedOperationException();
    }

    public boolean isTransient()
    {
        return m_cursor.isTransient();
    }

    /**
     * Disposing this cursor disposes the wrapped seamless cursor too; the two share one state.
     */
    public void dispose()
    {
        m_cursor.dispose();
    }

    public boolean isDisposed()
    {
        return m_cursor.isDisposed();
    }
}
