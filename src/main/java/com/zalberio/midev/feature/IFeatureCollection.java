package com.zalberio.midev.feature;

import com.zalberio.midev.util.PublicAPI;

import java.io.Serializable;

/**
 * IFeatureCollection contains a collection of IFeatures with the same IFeatureMetadata.
 */
@PublicAPI
public interface IFeatureCollection extends Serializable {

    /**
     * Get the collection's metadata.
     *
     * @return The IFeatureCollectionMetadata instance describing the metadata of this collection.
     */
    IFeatureCollectionMetadata getMetadata();

    /**
     * Gets whether the feature collection is transient.
     *
     * @return True if the collection is transient, otherwise false.
     */
    boolean isTransient();

    /**
     * Gets whether the feature collection is read-only.
     *
     * @return True if the collection is read-only, otherwise false.
     */
    boolean isReadOnly();

    /**
     * Create an iterator for this IFeatureCollection.
     *
     * @return An iterator over the IFeatureCollection
     */
    IFeatureIterator iterator();

    /**
     * Appends the specified feature to this collection.
     *
     * @param feature A IFeature to be appended to this IFeatureCollection
     *
     * @throws UnsupportedOperationException if the IFeatureCollection does not support appending
     */
    default void add(final IFeature feature) {
        throw new UnsupportedOperationException("add");
    }

    /**
     * This method adds all the features in a specified collection.
     *
     * @param features A collection of features to be added.
     */
    default void addAll(final IFeatureCollection features) {
        // The source iterator is read to the end but never disposed here.
        features.iterator().forEachRemaining(this::add);
    }

    /**
     * This method removes the specified feature from the collection.
     *
     * @param feature A IFeature to be removed.
     *
     * @throws UnsupportedOperationException if the IFeatureCollection does not support the removal of features
     */
    default void remove(final IFeature feature) {
        throw new UnsupportedOperationException("remove");
    }

    /**
     * This method removes the features in the supplied collection from the collection.
     *
     * @param features A collection of features to be removed.
     */
    default void removeAll(final IFeatureCollection features) {
        // Each feature is removed individually; what counts as a match is up to the
        // implementation's remove.
        features.iterator().forEachRemaining(this::remove);
    }

    /**
     * This method removes the all the features from the collection.
     *
     * @throws UnsupportedOperationException if the IFeatureCollection does not support the clearing of features
     */
    default void clear() {
        throw new UnsupportedOperationException("clear");
    }
}
