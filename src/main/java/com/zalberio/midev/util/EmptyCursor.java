/*
 * Presents a cursor that yields no features but still reports the attribute definitions it was
 * built with, so a consumer can read the column layout of an empty result.
 */
package com.zalberio.midev.util;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

/**
 * A cursor over no features, with the given attributes.
 */
public final class EmptyCursor extends ForwardCursor
{
    private final AttributeDefinitionCollection m_attributeDefinitions;

    public EmptyCursor(final AttributeDefinitionCollection attributeDefinitions)
    {
        m_attributeDefinitions = attributeDefinitions;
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
        return false;
    }

    @Override
    public IFeature next()
    {
        // No feature is ever available, so this check is meant to fail before the null return.
        m_cursorSupport.assertHasNext();
        return null;
    }

    @Override
    protected void disposeSources()
    {
    }
}
