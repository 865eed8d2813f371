package com.zalberio.midev.feature.impl;

import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;

import java.util.Map;

import org.apache.commons.collections4.map.CaseInsensitiveMap;

/**
 * A feature whose named attributes read (and write) the given values instead of those of the
 * underlying feature.
 */
public class OverrideFeature extends FeatureWrapper {

    private final Map<String, IAttributeValue> m_overrides;

    public OverrideFeature(IFeature feature, Map<String, IAttributeValue> overrides) {
        super(feature);
        // The overrides are copied, so later changes to the caller's map are not seen. Lookup
        // ignores case, so "NAME" overrides "name".
        m_overrides = new CaseInsensitiveMap<>(overrides);
    }

    @Override
    protected IAttributeValue getAttributeValue(int index) {
        // The name is looked up on every read. Attributes without an override read through to the
        // underlying feature.
        IAttributeValue override = m_overrides.get(getMetadata().getAttributeDefinitions().get(index).getName());
        return override != null ? override : super.getAttributeValue(index);
    }

    @Override
    public boolean isTransient() {
        return false;
    }

    /**
     * A Feature holding the values read through this feature, overrides included.
     */
    @Override
    public IFeature getCopy() {
        return copyToFeature();
    }
}
