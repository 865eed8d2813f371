package com.zalberio.midev.feature.impl;

import com.zalberio.midev.feature.IFeature;

/**
 * Marks a feature as transient: its source may change it after the next read, so keep a copy
 * (getCopy) rather than the feature itself.
 */
public class TransientFeature extends FeatureWrapper {

    public TransientFeature(IFeature feature) {
        super(feature);
    }

    /**
     * getCopy is inherited, so a copy comes from the underlying feature unwrapped.
     */
    @Override
    public boolean isTransient() {
        return true;
    }
}
