package com.zalberio.midev.feature.util;

import com.zalberio.midev.feature.AttributeDefinitionFilter;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.PrimaryKeyMetadata;

/**
 * The metadata of features seen through an attribute definition filter; the primary key is that
 * of the source.
 */
public class MappedFeatureMetadata implements IFeatureMetadata {

    private final AttributeDefinitionFilter m_filter;
    private final IFeatureMetadata m_source;

    public MappedFeatureMetadata(AttributeDefinitionFilter filter, IFeatureMetadata source) {
        m_filter = filter;
        m_source = source;
    }

    @Override
    public AttributeDefinitionCollection getAttributeDefinitions() {
        // These definitions are indexed as the mapped feature sees them; source indices come only
        // from getSourceIndex.
        return m_filter.getAttributeDefinitions();
    }

    @Override
    public PrimaryKeyMetadata getPrimaryKeyMetadata() {
        // The primary key is passed through unfiltered, even when the filter leaves key attributes
        // out.
        return m_source.getPrimaryKeyMetadata();
    }

    /**
     * The index in the source feature of the attribute at {@code index}.
     */
    public int getSourceIndex(int index) {
        return m_filter.getSourceIndex(index);
    }
}
