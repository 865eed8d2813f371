/*
 * Forwards metadata, key, transient and read-only flags, description, names and copying to an
 * underlying feature. Values are read through a single FeatureAttributeValue view, which is
 * pointed at the underlying feature and an index on each call. Subclasses override single methods
 * to change one part of this behaviour, and setFeature lets one wrapper be reused for another
 * feature.
 */
package com.zalberio.midev.feature.impl;

import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.feature.util.FeatureAttributeValue;

import java.util.Collection;

/**
 * A feature that reads and writes through another feature; subclasses change some of its
 * behaviour.
 */
public abstract class FeatureWrapper extends AbstractFeature {

    /**
     * Not final, so that setFeature can swap it. It may be null until set, and the methods that
     * call it directly would then throw NullPointerException.
     */
    private IFeature m_feature;
    private final FeatureAttributeValue m_value = new FeatureAttributeValue();

    protected FeatureWrapper(IFeature feature) {
        m_feature = feature;
    }

    protected IFeature getUnderlyingFeature() {
        return m_feature;
    }

    protected void setFeature(IFeature feature) {
        m_feature = feature;
    }

    /**
     * One view is reused for every call, so the value is good until the next call.
     */
    @Override
    protected IAttributeValue getAttributeValue(int index) {
        m_value.set(m_feature, index);
        return m_value;
    }

    @Override
    public IFeatureMetadata getMetadata() {
        return m_feature.getMetadata();
    }

    @Override
    public IKey getKey() {
        return m_feature.getKey();
    }

    @Override
    public boolean isTransient() {
        return m_feature.isTransient();
    }

    @Override
    public boolean isReadOnly() {
        return m_feature.isReadOnly();
    }

    @Override
    public IFeature getCopy() {
        // The copy comes from the underlying feature, so it is not wrapped and keeps none of a
        // subclass's changes unless that subclass overrides this method.
        return m_feature.getCopy();
    }

    @Override
    public String getDescription() {
        return m_feature.getDescription();
    }

    @Override
    public Collection<String> getNames() {
        return m_feature.getNames();
    }
}
