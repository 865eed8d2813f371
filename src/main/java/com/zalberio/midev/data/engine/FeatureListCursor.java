/*
 * Serves a list of features already in memory as a cursor that can step forward and back over one
 * shared position index and can start over. Before touching the index or answering, the reading
 * and moving methods check their precondition through a CursorSupport helper built on this cursor.
 */
package com.zalberio.midev.data.engine;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.util.CursorSupport;

import java.util.List;

/**
 * A scrollable, rewindable cursor over a list of result features.
 */
final class FeatureListCursor implements ICursor
{
    private final AttributeDefinitionCollection m_attributeDefinitions;

    private final List<IFeature> m_features;

    private final CursorSupport m_cursorSupport = new CursorSupport(this);

    /**
     * Minus one means "before the first feature", so the first next() reads index 0 and rewind()
     * only has to come back here.
     */
    private int m_position = -1;

    FeatureListCursor(final AttributeDefinitionCollection attributeDefinitions, final List<IFeature> features)
    {
        m_attributeDefinitions = attributeDefinitions;
        m_features = features;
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
        // With three features and the position at 1, index 2 is still left, so this gives true; at
        // position 2 it gives false.
        return m_position + 1 < m_features.size();
    }

    @Override
    public IFeature next()
    {
        m_cursorSupport.assertHasNext();
        // Pre-increment moves first and reads second, so the position always names the feature
        // last returned.
        return m_features.get(++m_position);
    }

    @Override
    public boolean isScrollable()
    {
        m_cursorSupport.assertNotDisposed();
        return true;
    }

    @Override
    public boolean hasPrevious()
    {
        m_cursorSupport.assertNotDisposed();
        // The feature at the current position has already been returned, so only a position above
        // 0 has an earlier one; previous() from 2 moves to 1 and returns that feature.
        return m_position > 0;
    }

    @Override
    public IFeature previous()
    {
        m_cursorSupport.assertHasPrevious();
        return m_features.get(--m_position);
    }

    @Override
    public boolean isRewindable()
    {
        m_cursorSupport.assertNotDisposed();
        return true;
    }

    @Override
    public void rewind()
    {
        m_cursorSupport.assertRewindable();
        // Only the index is reset; the list is kept, so a rewound cursor yields the same features
        // again.
        m_position = -1;
    }

    @Override
    public boolean isTransient()
    {
        return false;
    }

    @Override
    public void dispose()
    {
        m_cursorSupport.setDisposed(true);
    }

    @Override
    public boolean isDisposed()
    {
        return m_cursorSupport.isDisposed();
    }
}
