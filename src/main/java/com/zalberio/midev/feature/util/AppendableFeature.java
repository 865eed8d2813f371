/*
 * Extends a feature with extra attributes. Its metadata lists the underlying feature's definitions
 * followed by the given ones and keeps the underlying primary key. An index below the base count
 * reads through the wrapper, while higher indexes read the given values. The feature is never
 * transient, and getCopy produces a standalone feature.
 */
package com.zalberio.midev.feature.util;

import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.feature.impl.FeatureWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * A feature with extra attributes after those of the underlying feature; the extra values are held
 * by the given attribute values.
 */
public class AppendableFeature extends FeatureWrapper {

    private final IFeatureMetadata m_metadata;
    private final List<IAttributeValue> m_values;
    private final int m_baseCount;

    public AppendableFeature(IFeature feature, List<IAttributeDefinition> definitions, List<IAttributeValue> values) {
        super(feature);
        // One value per definition keeps index minus m_baseCount inside m_values.
        if (definitions.size() != values.size()) {
            throw new IllegalArgumentException("One value is needed per attribute definition");
        }
        List<IAttributeDefinition> all = feature.getMetadata().getAttributeDefinitions().toList();
        // The base count is captured before appending. For example, 3 base definitions and 2 extra
        // ones make indexes 0..2 read the underlying feature and indexes 3..4 read values 0..1.
        m_baseCount = all.size();
        all.addAll(definitions);
        m_metadata = new FeatureMetadata(all, feature.getMetadata().getPrimaryKeyMetadata());
        // The value list is copied, so later changes to the caller's list do not shift the values.
        // The value objects themselves are shared.
        m_values = new ArrayList<>(values);
    }

    @Override
    protected IAttributeValue getAttributeValue(int index) {
        return index < m_baseCount ? super.getAttributeValue(index) : m_values.get(index - m_baseCount);
    }

    @Override
    public IFeatureMetadata getMetadata() {
        return m_metadata;
    }

    @Override
    public boolean isTransient() {
        return false;
    }

    @Override
    public IFeature getCopy() {
        // Uses copyToFeature rather than the inherited getCopy, which copies only the underlying
        // feature and would lose the extra attributes.
        return copyToFeature();
    }
}
