package com.zalberio.midev.util;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.util.FeatureUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins cursors side by side: the n-th feature holds the attributes of the n-th feature of every
 * cursor. An attribute found in more than one cursor (such as a repeated group-by column) is taken
 * from the first; the cursor ends when any of them ends.
 */
public final class MultipleCursor extends ForwardCursor
{
    private final List<ICursor> m_cursors;

    private final FeatureMetadata m_metadata;

    /** For each cursor, for each of its attributes: the index in the result, or -1 if taken before. */
    private final int[][] m_targets;

    public MultipleCursor(final List<ICursor> cursors)
    {
        // An empty list is refused; with no cursors, hasNext would always be true.
        ArgumentValidator.assertNotEmpty("cursors", cursors);
        // Later changes to the caller's list do not change which cursors are joined.
        m_cursors = new ArrayList<>(cursors);
        final List<IAttributeDefinition> definitions = new ArrayList<>();
        final List<String> names = new ArrayList<>();
        m_targets = new int[m_cursors.size()][];
        for (int c = 0; c < m_cursors.size(); c++)
        {
            // Definitions are read once, here. Columns of earlier cursors come first in the
            // result.
            final AttributeDefinitionCollection source = m_cursors.get(c).getAttributeDefinitions();
            m_targets[c] = new int[source.size()];
            for (int i = 0; i < source.size(); i++)
            {
                final IAttributeDefinition definition = source.get(i);
                // Names are matched exactly, case included. The first cursor's column wins.
                if (names.contains(definition.getName()))
                {
                    m_targets[c][i] = -1;
                }
                else
                {
                    // Example: cursors with [A, B] and [B, C] give the result A, B, C, with
                    // targets {0, 1} and {-1, 2}.
                    m_targets[c][i] = definitions.size();
                    names.add(definition.getName());
                    definitions.add(definition);
                }
            }
        }
        m_metadata = new FeatureMetadata(definitions);
    }

    @Override
    public AttributeDefinitionCollection getAttributeDefinitions()
    {
        m_cursorSupport.assertNotDisposed();
        return m_metadata.getAttributeDefinitions();
    }

    @Override
    public boolean hasNext()
    {
        m_cursorSupport.assertNotDisposed();
        for (ICursor cursor : m_cursors)
        {
            // Stops at the first cursor that has ended, so the shortest cursor sets the length.
            if (!cursor.hasNext())
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public IFeature next()
    {
        m_cursorSupport.assertHasNext();
        final Feature result = new Feature(m_metadata);
        for (int c = 0; c < m_cursors.size(); c++)
        {
            // Every cursor advances, even one whose columns were all dropped, so the n-th features
            // stay aligned.
            final IFeature feature = m_cursors.get(c).next();
            for (int i = 0; i < m_targets[c].length; i++)
            {
                if (m_targets[c][i] >= 0)
                {
                    FeatureUtilities.copyAttribute(feature, i, result, m_targets[c][i], false);
                }
            }
        }
        return result;
    }

    @Override
    protected void disposeSources()
    {
        for (ICursor cursor : m_cursors)
        {
            // Disposes every joined cursor with this one.
            cursor.dispose();
        }
    }
}
