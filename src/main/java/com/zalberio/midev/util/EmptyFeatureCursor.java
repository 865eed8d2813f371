package com.zalberio.midev.util;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

import java.util.Collections;

/**
 * A cursor of the given number of features with no attributes: the answer to a search that selects
 * nothing, where only the number of matching records counts.
 */
public final class EmptyFeatureCursor extends ForwardCursor
{
    /**
     * One metadata with no attributes, shared by every instance and every feature returned.
     */
    private static final FeatureMetadata NO_ATTRIBUTES = new FeatureMetadata(Collections.emptyList());

    private final int m_count;

    private int m_read;

    public EmptyFeatureCursor(final int count)
    {
        // A count of zero or less yields no features.
        m_count = count;
    }

    @Override
    public AttributeDefinitionCollection getAttributeDefinitions()
    {
        m_cursorSupport.assertNotDisposed();
        return NO_ATTRIBUTES.getAttributeDefinitions();
    }

    @Override
    public boolean hasNext()
    {
        m_cursorSupport.assertNotDisposed();
        return m_read < m_count;
    }

    @Override
    public IFeature next()
    {
        m_cursorSupport.assertHasNext();
        // Counted only after assertHasNext passes, so m_read never exceeds m_count.
        m_read++;
        return new Feature(NO_ATTRIBUTES);
    }

    @Override
    protected void disposeSources()
    {
    }
}
