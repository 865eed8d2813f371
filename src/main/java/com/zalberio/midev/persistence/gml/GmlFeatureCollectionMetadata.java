/*
 * Holds the metadata of a GML feature collection: names, description, envelope, attribute
 * definitions and primary key, all fixed at construction. Queries it cannot answer report false or
 * MVL.UNKNOWN. getCount, getDefaultView, getPredominantGeometryType and getMetadata throw
 * UnsupportedOperationException, so callers should check isCountKnown and
 * isPredominantGeometryTypeKnown first.
 */
package com.zalberio.midev.persistence.gml;

import com.zalberio.midev.feature.IFeatureCollectionMetadata;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.io.CharSet;
import com.zalberio.midev.metadata.Metadata;
import com.zalberio.midev.type.MVL;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * A partially implemented <code>IFeatureCollectionMetadata</code>.
 */
class GmlFeatureCollectionMetadata implements IFeatureCollectionMetadata {

    private Envelope m_env = null;
    private AttributeDefinitionCollection m_fm = null;
    private Set<String> m_names = new HashSet<String>();
    private String m_description;
    private final PrimaryKeyMetadata m_primaryKeyMetadata;

    GmlFeatureCollectionMetadata(AttributeDefinitionCollection fm, Set<String> nameSet, String description, Envelope env, 
            PrimaryKeyMetadata primaryKeyMetadata) {
        m_fm = fm;
        m_env = env;
        m_description = description;
        // The names are copied into this object's own set, so later changes to nameSet do not show
        // here, and duplicate names collapse into one. A null nameSet throws NullPointerException.
        m_names.addAll(nameSet);
        // A null primary key becomes PrimaryKeyMetadata.NONE, so getPrimaryKeyMetadata never
        // returns null.
        m_primaryKeyMetadata = (primaryKeyMetadata == null) ? PrimaryKeyMetadata.NONE : primaryKeyMetadata;
    }

    @Override
    public Collection<String> getNames() {
        // Returns the internal set itself, so a caller that modifies it changes this metadata.
        return m_names;
    }

    @Override
    public String getDescription() {
        return m_description;
    }

    public boolean isCountKnown() {
        return false;
    }

    public long getCount() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Envelope getEnvelope(final String geometryAttributeName) {
        // The same envelope is returned whichever geometry attribute is named.
        return m_env; // can be null
    }

    public Envelope getDefaultView(final String geometryAttributeName) {
        throw new UnsupportedOperationException();
    }

    public boolean isPredominantGeometryTypeKnown(final String geometryAttributeName) {
        return false;
    }

    public GeometryType getPredominantGeometryType(final String geometryAttributeName) {
        throw new UnsupportedOperationException();
    }

    public MVL hasPointGeometries(final String geometryAttributeName) {
        return MVL.UNKNOWN;
    }

    public MVL hasLineGeometries(final String geometryAttributeName) {
        return MVL.UNKNOWN;
    }

    public MVL hasAreaGeometries(final String geometryAttributeName) {
        return MVL.UNKNOWN;
    }

    public MVL hasTextGeometries(final String geometryAttributeName) {
        return MVL.UNKNOWN;
    }

    public boolean supportsAdd() {
        return false;
    }

    public boolean supportsRemove() {
        return false;
    }

    public Metadata getMetadata() {
        throw new UnsupportedOperationException();
    }

    @Override
    public AttributeDefinitionCollection getAttributeDefinitions() {
        return m_fm;
    }

    public PrimaryKeyMetadata getPrimaryKeyMetadata() {
        return m_primaryKeyMetadata;
    }

    public CharSet getCharSet() {
        // Fixed at UTF-8, because the constructor takes no character set.
        return CharSet.UTF_8;
    }
}
