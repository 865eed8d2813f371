package com.zalberio.midev.persistence.gml;

import com.zalberio.midev.feature.IFeatureCollectionMetadata;
import com.zalberio.midev.feature.IFeatureIterator;

/**
 * IGmlFeatureIterator returns the feature collection metadata in addition to the IFeatureIterator
 * functionality
 */
public interface IGmlFeatureIterator extends IFeatureIterator
{

    /**
     * Metadata of the collection that was read, alongside the features the iterator yields.
     */
    public IFeatureCollectionMetadata getFeatureCollectionMetadata();

}
