/*
 * Wraps a feature so that it reports the given key, with metadata joining the wrapped feature's
 * attribute definitions to the given primary key metadata.
 */
package com.zalberio.midev.feature.util;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.feature.impl.FeatureWrapper;

/**
 * A feature given a key and the primary key metadata that describes it.
 */
public class FeatureWithKey extends FeatureWrapper {

    private final IKey m_key;
    private final IFeatureMetadata m_metadata;

    public FeatureWithKey(IFeature feature, IKey key, PrimaryKeyMetadata primaryKeyMetadata) {
        super(feature);
        m_key = key;
        // The metadata is built once here; later changes to the source's definitions object are
        // seen only if FeatureMetadata holds it rather than copying it.
        m_metadata = new FeatureMetadata(feature.getMetadata().getAttributeDefinitions(), primaryKeyMetadata);
    }

    @Override
    public IKey getKey() {
        return m_key;
    }

    @Override
    public IFeatureMetadata getMetadata() {
        return m_metadata;
    }

    @Override
    public IFeature getCopy() {
        // Copies through copyToFeature instead of copying the wrapper.
        return copyToFeature();
    }
}
