package com.zalberio.midev.feature;

/**
 * A set of feature collections.
 */
public interface IMultiFeatureCollection extends Iterable<IFeatureCollection>
{
    /**
     * One metadata describes the whole set, not each member collection.
     */
    IFeatureCollectionMetadata getMetadata();
}
