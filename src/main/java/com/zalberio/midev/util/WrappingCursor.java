/*
 * Passes every read straight to one wrapped source cursor: attribute definitions, hasNext, next
 * and isTransient all return what the source returns, after the base class's checks through
 * m_cursorSupport, and disposing this cursor disposes the source through disposeSources.
 */
package com.zalberio.midev.util;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

/**
 * A forward-only cursor over one source cursor; subclasses pick or change the source's features.
 */
abstract class WrappingCursor extends ForwardCursor
{
    protected final ICursor m_source;

    protected WrappingCursor(final ICursor source)
    {
        ArgumentValidator.assertNotNullReference("cursor", source);
        m_source = source;
    }

    @Override
    public AttributeDefinitionCollection getAttributeDefinitions()
    {
        m_cursorSupport.assertNotDisposed();
        return m_source.getAttributeDefinitions();
    }

    @Override
    public boolean hasNext()
    {
        m_cursorSupport.assertNotDisposed();
        return m_source.hasNext();
    }

    @Override
    public IFeature next()
    {
        m_cursorSupport.assertHasNext();
        return m_source.next();
    }

    @Override
    public boolean isTransient()
    {
        // Unlike the other forwarding methods, isTransient makes no disposed check before asking
        // the source.
        return m_source.isTransient();
    }

    @Override
    protected void disposeSources()
    {
        m_source.dispose();
    }
}
