/*
 * Groups feature collections in memory and iterates them in insertion order through an
 * unmodifiable view. Its metadata is an inner class that reads the live member list on each call,
 * so the count, count-known flag and envelopes follow collections added later. The description,
 * names and custom metadata are fixed at construction. The whole has no attribute definitions or
 * primary key, and the geometry-type queries answer unknown, false or null.
 */
package com.zalberio.midev.feature.impl;

import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.feature.IFeatureCollectionMetadata;
import com.zalberio.midev.feature.IMultiFeatureCollection;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.metadata.Metadata;
import com.zalberio.midev.type.MVL;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Feature collections held together in memory, in the order added.
 */
public class MultiFeatureCollection implements IMultiFeatureCollection {

    private final List<IFeatureCollection> m_collections = new ArrayList<>();
    private final IFeatureCollectionMetadata m_metadata;

    public MultiFeatureCollection(String description, Collection<String> names, Metadata metadata) {
        // Null names become an empty HashSet and null metadata becomes an empty Metadata. A given
        // names collection is kept as it is, not copied.
        m_metadata = new MultiFeatureCollectionMetadata(description, names == null ? new HashSet<>() : names,
                metadata == null ? new Metadata() : metadata);
    }

    /**
     * Nulls are rejected. The same collection can be added twice and is then counted twice in
     * getCount.
     */
    public void add(IFeatureCollection collection) {
        ArgumentValidator.assertNotNullReference("collection", collection);
        m_collections.add(collection);
    }

    @Override
    public Iterator<IFeatureCollection> iterator() {
        // Through the unmodifiable wrapper, the iterator's remove throws
        // UnsupportedOperationException. Adding a collection during iteration makes the next call
        // to next throw ConcurrentModificationException.
        return Collections.unmodifiableList(m_collections).iterator();
    }

    @Override
    public IFeatureCollectionMetadata getMetadata() {
        return m_metadata;
    }

    /**
     * Description, names and metadata of the whole; count and envelopes sum up the members. The
     * members each carry their own attributes, so the whole has none.
     */
    private final class MultiFeatureCollectionMetadata implements IFeatureCollectionMetadata {
        private final String m_description;
        private final Collection<String> m_names;
        private final Metadata m_customMetadata;

        private MultiFeatureCollectionMetadata(String description, Collection<String> names, Metadata metadata) {
            m_description = description;
            m_names = names;
            m_customMetadata = metadata;
        }

        @Override
        public AttributeDefinitionCollection getAttributeDefinitions() {
            // Returns a new empty collection on each call, so member attributes are not visible
            // through the whole.
            return new AttributeDefinitionCollection(Collections.emptyList());
        }

        @Override
        public PrimaryKeyMetadata getPrimaryKeyMetadata() {
            return PrimaryKeyMetadata.NONE;
        }

        @Override
        public String getDescription() {
            return m_description;
        }

        @Override
        public Collection<String> getNames() {
            return m_names;
        }

        @Override
        public Metadata getMetadata() {
            return m_customMetadata;
        }

        @Override
        public boolean isCountKnown() {
            // With no members, allMatch gives true, and getCount then gives 0.
            return m_collections.stream().allMatch(c -> c.getMetadata().isCountKnown());
        }

        @Override
        public long getCount() {
            // Adds member counts without regard to isCountKnown. For example, members counting 3
            // and 5 give 8.
            return m_collections.stream().mapToLong(c -> c.getMetadata().getCount()).sum();
        }

        /**
         * The envelope of the named geometry attribute over the members that have it, null if none
         * has.
         */
        @Override
        public Envelope getEnvelope(String geometryAttributeName) {
            Envelope result = null;
            for (IFeatureCollection collection : m_collections) {
                IFeatureCollectionMetadata metadata = collection.getMetadata();
                // Only members whose definitions contain the name take part. The others are
                // skipped.
                if (metadata.getAttributeDefinitions().contains(geometryAttributeName)) {
                    Envelope envelope = metadata.getEnvelope(geometryAttributeName);
                    if (result == null) {
                        // The result takes the spatial info of the first matching member's
                        // envelope, and each matching envelope, the first included, is then
                        // extended into it.
                        result = new Envelope(envelope.getSpatialInfo());
                    }
                    result.extend(envelope);
                }
            }
            // Null when no member has the attribute, which includes the case of no members.
            return result;
        }

        @Override
        public Envelope getDefaultView(String geometryAttributeName) {
            // The default view is the combined envelope, not the default view of any member.
            return getEnvelope(geometryAttributeName);
        }

        @Override
        public boolean isPredominantGeometryTypeKnown(String geometryAttributeName) {
            // Always reported as unknown, matching the null from getPredominantGeometryType.
            return false;
        }

        @Override
        public GeometryType getPredominantGeometryType(String geometryAttributeName) {
            return null;
        }

        @Override
        public MVL hasPointGeometries(String geometryAttributeName) {
            return MVL.UNKNOWN;
        }

        @Override
        public MVL hasLineGeometries(String geometryAttributeName) {
            return MVL.UNKNOWN;
        }

        @Override
        public MVL hasAreaGeometries(String geometryAttributeName) {
            return MVL.UNKNOWN;
        }

        @Override
        public MVL hasTextGeometries(String geometryAttributeName) {
            return MVL.UNKNOWN;
        }

        @Override
        public boolean supportsAdd() {
            // Adding is reported as supported and removing as not, in line with the outer class,
            // which has add but no remove.
            return true;
        }

        @Override
        public boolean supportsRemove() {
            return false;
        }
    }
}
