/*
 * Stores a feature's values in memory, with one Attribute per definition of the given metadata.
 * The attributes are created in definition order, so an array index matches the definition index
 * that getAttributeValue is called with. The key, description and names sit beside the values, and
 * the feature is never transient or read-only. getCopy builds a fresh instance from the same
 * metadata and key, then replaces each attribute with its own copy.
 */
package com.zalberio.midev.feature.impl;

import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.PublicAPI;

import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * A feature held in memory: one Attribute per attribute definition of its metadata, all null at
 * the start. Values set are converted to the attribute's type.
 */
@PublicAPI
public class Feature extends AbstractFeature {


    private final IFeatureMetadata m_metadata;
    private final IKey m_key;
    private final Attribute[] m_attributes;
    /**
     * The set keeps insertion order and drops duplicates. getNames hands out this live set, so
     * callers can add names to it directly.
     */
    private final Collection<String> m_names = new LinkedHashSet<>();
    private String m_description;

    public Feature(IFeatureMetadata metadata) {
        this(metadata, null);
    }

    public Feature(IFeatureMetadata metadata, IKey key) {
        ArgumentValidator.assertNotNullReference("metadata", metadata);
        m_metadata = metadata;
        // The key may be null, as the one-argument constructor passes.
        m_key = key;
        AttributeDefinitionCollection definitions = metadata.getAttributeDefinitions();
        // The array is sized once, from the definitions present at construction.
        m_attributes = new Attribute[definitions.size()];
        for (int i = 0; i < m_attributes.length; i++) {
            m_attributes[i] = new Attribute(definitions.get(i));
        }
    }

    @Override
    protected IAttributeValue getAttributeValue(int index) {
        // There is no bounds check here, so an index outside 0..count-1 throws
        // ArrayIndexOutOfBoundsException.
        return m_attributes[index];
    }

    @Override
    public IFeatureMetadata getMetadata() {
        return m_metadata;
    }

    @Override
    public IKey getKey() {
        return m_key;
    }

    @Override
    public boolean isTransient() {
        return false;
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public String getDescription() {
        return m_description;
    }

    public void setDescription(String description) {
        m_description = description;
    }

    @Override
    public Collection<String> getNames() {
        return m_names;
    }

    /**
     * A copy with its own values, key, description and names.
     */
    @Override
    public Feature getCopy() {
        // The constructor first fills the copy with fresh attributes, which the loop then
        // overwrites. Metadata and key are shared, not copied.
        Feature copy = new Feature(m_metadata, m_key);
        for (int i = 0; i < m_attributes.length; i++) {
            copy.m_attributes[i] = m_attributes[i].getCopy();
        }
        copy.m_description = m_description;
        // The names are added into the copy's own set, so later name changes on either feature do
        // not reach the other.
        copy.m_names.addAll(m_names);
        return copy;
    }
}
