package com.zalberio.midev.feature.util;

import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.impl.FeatureWrapper;

/**
 * A feature seen through the attribute definition filter of its metadata: attribute i reads and
 * writes the source attribute the filter maps it to.
 */
public class MappedFeature extends FeatureWrapper {

    private final MappedFeatureMetadata m_metadata;

    public MappedFeature(MappedFeatureMetadata metadata, IFeature feature) {
        super(feature);
        m_metadata = metadata;
    }

    @Override
    protected IAttributeValue getAttributeValue(int index) {
        // Every attribute access goes through this method, so index i reaches source attribute
        // getSourceIndex(i). If the filter maps 0 to 3, attribute 0 reads and writes source
        // attribute 3.
        return super.getAttributeValue(m_metadata.getSourceIndex(index));
    }

    @Override
    public IFeatureMetadata getMetadata() {
        // The definitions and key come from the mapped metadata, not from the source feature.
        return m_metadata;
    }

    @Override
    public IFeature getCopy() {
        return copyToFeature();
    }
}
