/*
 * Wraps an IFeatureIterator as a forward cursor. hasNext and next pass through to the iterator
 * after the disposed check, the attribute definitions come from the constructor, and disposing the
 * cursor disposes the iterator.
 */
package com.zalberio.midev.util;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureIterator;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

/**
 * A forward-only cursor over a feature iterator.
 */
public final class FeatureIteratorCursor extends ForwardCursor
{
    private final AttributeDefinitionCollection m_attributeDefinitions;

    private final IFeatureIterator m_iterator;

    public FeatureIteratorCursor(final AttributeDefinitionCollection attributeDefinitions,
                                 final IFeatureIterator iterator)
    {
        // Only the iterator is checked; the attribute definitions are stored as given, null
        // included.
        ArgumentValidator.assertNotNullReference("iterator", iterator);
        m_attributeDefinitions = attributeDefinitions;
        m_iterator = iterator;
    }

    @Override
    public AttributeDefinitionCollection getAttributeDefinitions()
    {
        m_cursorSupport.assertNotDisposed();
        return m_attributeDefinitions;
    }

    @Override
    public boolean hasNext()
    {
        m_cursorSupport.assertNotDisposed();
        return m_iterator.hasNext();
    }

    @Override
    public IFeature next()
    {
        m_cursorSupport.assertHasNext();
        return m_iterator.next();
    }

    @Override
    public boolean isTransient()
    {
        // Reports the iterator's transient flag directly, without the disposed check the other
        // methods make.
        return m_iterator.isTransient();
    }

    @Override
    protected void disposeSources()
    {
        m_iterator.dispose();
    }
}
