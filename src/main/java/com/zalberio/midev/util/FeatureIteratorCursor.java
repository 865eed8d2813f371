package com.zalberio.midev.util;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureIterator;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

/**
 * A forward-only cursor over a feature iterator.
 */
public final class FeatureIteratorCursor implements ICursor
{
    private final AttributeDefinitionCollection m_attributeDefinitions;

    private final IFeatureIterator m_iterator;

    private final CursorSupport m_cursorSupport = new CursorSupport(this);

    public FeatureIteratorCursor(final AttributeDefinitionCollection attributeDefinitions,
                                 final IFeatureIterator iterator)
    {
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
    public boolean isScrollable()
    {
        m_cursorSupport.assertNotDisposed();
        return false;
    }

    @Override
    public boolean hasPrevious()
    {
        m_cursorSupport.assertNotDisposed();
        return false;
    }

    @Override
    public IFeature previous()
    {
        m_cursorSupport.assertHasPrevious();
        return null;
    }

    @Override
    public boolean isRewindable()
    {
        m_cursorSupport.assertNotDisposed();
        return false;
    }

    @Override
    public void rewind()
    {
        m_cursorSupport.assertRewindable();
    }

    @Override
    public boolean isTransient()
    {
        return m_iterator.isTransient();
    }

    @Override
    public void dispose()
    {
        if (!m_cursorSupport.isDisposed())
        {
            m_cursorSupport.setDisposed(true);
            m_iterator.dispose();
        }
    }

    @Override
    public boolean isDisposed()
    {
        return m_cursorSupport.isDisposed();
    }
}
