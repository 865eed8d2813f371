/*
 * Wraps a feature and refuses writes: getWritableAttributeValue throws and isReadOnly is true,
 * while reads still go through FeatureWrapper.
 */
package com.zalberio.midev.feature.impl;

import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;

/**
 * A read-only view of a feature; the underlying feature can be swapped to reuse the view.
 */
public class ReadOnlyFeature extends FeatureWrapper {

    /**
     * Starts without an underlying feature, so setUnderlyingFeature must be called before the view
     * is used.
     */
    public ReadOnlyFeature() {
        super(null);
    }

    public ReadOnlyFeature(IFeature feature) {
        super(feature);
    }

    public void setUnderlyingFeature(IFeature feature) {
        setFeature(feature);
    }

    @Override
    protected IAttributeValue getWritableAttributeValue(int index) {
        throw new UnsupportedOperationException("The feature is read-only");
    }

    @Override
    public boolean isReadOnly() {
        return true;
    }

    @Override
    public IFeature getCopy() {
        // Copies the underlying feature and wraps the copy, so the result stays read-only.
        return new ReadOnlyFeature(getUnderlyingFeature().getCopy());
    }
}
