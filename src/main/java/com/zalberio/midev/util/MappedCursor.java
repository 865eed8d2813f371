/*
 * Wraps a cursor so that both its reported columns and each feature it returns are seen through
 * one attribute definition filter.
 */
package com.zalberio.midev.util;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.feature.AttributeDefinitionFilter;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.util.MappedFeature;
import com.zalberio.midev.feature.util.MappedFeatureMetadata;

/**
 * Shows the source cursor's features through an attribute definition filter (columns removed, renamed
 * or reordered).
 */
public final class MappedCursor extends WrappingCursor
{
    private final AttributeDefinitionFilter m_filter;

    public MappedCursor(final ICursor cursor, final AttributeDefinitionFilter filter)
    {
        super(cursor);
        ArgumentValidator.assertNotNullReference("filter", filter);
        m_filter = filter;
    }

    @Override
    public AttributeDefinitionCollection getAttributeDefinitions()
    {
        m_cursorSupport.assertNotDisposed();
        // The filter's definitions, not the source's, describe the features that next returns, so
        // the two must agree.
        return m_filter.getAttributeDefinitions();
    }

    @Override
    public IFeature next()
    {
        final IFeature feature = super.next();
        // Each call builds a new MappedFeature around the source feature, with metadata that pairs
        // the filter with that feature's own metadata.
        return new MappedFeature(new MappedFeatureMetadata(m_filter, feature.getMetadata()), feature);
    }
}
