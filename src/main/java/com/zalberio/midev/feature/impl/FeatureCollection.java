/*
 * FeatureCollection is a modifiable, in-memory feature collection backed by a list. It admits only
 * features whose metadata strictly matches its own feature metadata, and stores copies of
 * transient features so later reuse of the source does not change them. Its iterators read the
 * live list by index, so changes made during iteration show up in the iteration.
 */
package com.zalberio.midev.feature.impl;

import com.zalberio.midev.data.MetadataMismatchException;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.feature.IFeatureCollectionMetadata;
import com.zalberio.midev.feature.IFeatureIterator;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.compare.FeatureMetadataComparator;
import com.zalberio.midev.metadata.Metadata;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.PublicAPI;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@PublicAPI
public class FeatureCollection implements IFeatureCollection {

    private final FeatureCollectionMetadata m_collectionMetadata;
    private final IFeatureMetadata m_featureMetadata;
    private final List<IFeature> m_features = new ArrayList<>();
    private final String m_description;
    private final Collection<String> m_names;
    private final Metadata m_metadata;

    public FeatureCollection(String description, IFeatureMetadata featureMetadata, Collection<String> names, Metadata metadata) {

        // Feature metadata is mandatory, since add compares every feature against it; the
        // description, names and custom metadata may be null.
        ArgumentValidator.assertNotNullReference("featureMetadata", featureMetadata);

        m_description = description;
        m_names = names;
        m_metadata = metadata;

        m_featureMetadata = featureMetadata;
        // The collection metadata is built with a reference back to this collection, as the last
        // step of construction.
        m_collectionMetadata = new FeatureCollectionMetadata(this, m_description, m_names, m_metadata);
    }

    public FeatureCollection(String description, IFeatureMetadata featureMetadata) {
        this(description, featureMetadata, null, null);
    }

    public FeatureCollection(IFeatureMetadata featureMetadata) {
        this(null, featureMetadata, null, null);
    }

    public Collection<String> getNames() {
        return m_names;
    }

    public String getDescription() {
        return m_description;
    }

    public Metadata getCustomMetadata() {
        return m_metadata;
    }

    public long getCount() {
        return m_features.size();
    }

    public IFeature get(int index) {
        return m_features.get(index);
    }


    IFeatureMetadata getFeatureMetadata() {
        return m_featureMetadata;
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public IFeatureIterator iterator() {
        return new FeatureIterator();
    }

    @Override
    public boolean isTransient() {
        return false;
    }

    @Override
    public IFeatureCollectionMetadata getMetadata() {
        return m_collectionMetadata;
    }

    @Override
    public void add(IFeature feature) {
        // The comparison is strict; a feature from a different schema throws before anything is
        // stored.
        if (!FeatureMetadataComparator.STRICT.equals(feature.getMetadata(), m_featureMetadata)) {
            throw new MetadataMismatchException();
        }
        // A transient feature is copied before it is stored; a non-transient one is stored as the
        // same instance.
        if (feature.isTransient()) {
            feature = feature.getCopy();
        }
        m_features.add(feature);
    }

    @Override
    public void remove(IFeature feature) {
        // Removal follows List.remove, so it drops only the first element equal to the argument,
        // and does nothing if none is found.
        m_features.remove(feature);
    }

    @Override
    public void clear() {
        m_features.clear();
    }

    private class FeatureIterator implements IFeatureIterator {
        private void invalidIfDisposed() {
            if (m_disposed) {
                throw new IllegalStateException("This operation cannot be used on a disposed iterator");
            }
        }

        /**
         * Starts at -1 so that the first next call moves to index 0.
         */
        private int m_index = -1;
        private boolean m_disposed = false;

        @Override
        public IFeature next() {
            invalidIfDisposed();
            m_index++;
            // Does not call hasNext. Stepping past the end fails with the list's
            // IndexOutOfBoundsException rather than IllegalStateException.
            return m_features.get(m_index);
        }

        @Override
        public boolean hasNext() {
            invalidIfDisposed();
            // Checked against the current list size, so features added after the iterator was
            // created are still visited.
            return m_index + 1 < m_features.size();
        }

        @Override
        public boolean isTransient() {
            invalidIfDisposed();
            return false;
        }

        @Override
        public void dispose() {
            // Disposal only marks the state; afterwards next, hasNext and isTransient throw
            // IllegalStateException, while isDisposed remains usable.
            m_disposed = true;
        }

        @Override
        public boolean isDisposed() {
            return m_disposed;
        }
    }
}
