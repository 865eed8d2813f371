/*
 * Presents one given feature as a forward cursor. hasNext is true until next has returned the
 * feature once, and the definitions come from that feature's metadata.
 */
package com.zalberio.midev.util;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

/**
 * A cursor over one feature.
 */
public final class SingleFeatureCursor extends ForwardCursor
{
    private final IFeature m_feature;

    /**
     * Set by next and never cleared, since this cursor cannot rewind.
     */
    private boolean m_read;

    public SingleFeatureCursor(final IFeature feature)
    {
        ArgumentValidator.assertNotNullReference("feature", feature);
        m_feature = feature;
    }

    @Override
    public AttributeDefinitionCollection getAttributeDefinitions()
    {
        m_cursorSupport.assertNotDisposed();
        return m_feature.getMetadata().getAttributeDefinitions();
    }

    @Override
    public boolean hasNext()
    {
        m_cursorSupport.assertNotDisposed();
        return !m_read;
    }

    @Override
    public IFeature next()
    {
        m_cursorSupport.assertHasNext();
        m_read = true;
        return m_feature;
    }

    /**
     * Nothing to release beyond the feature reference held here.
     */
    @Override
    protected void disposeSources()
    {
    }
}
