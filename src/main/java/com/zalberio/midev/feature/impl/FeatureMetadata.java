/*
 * Pairs an attribute definition collection with primary key metadata. Every constructor funnels
 * into the last one, which rejects null definitions and turns a null key into
 * PrimaryKeyMetadata.NONE. The array and list forms first wrap the definitions in a new
 * AttributeDefinitionCollection.
 */
package com.zalberio.midev.feature.impl;

import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.util.ArgumentValidator;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * The attribute definitions and primary key of features.
 */
public class FeatureMetadata implements IFeatureMetadata, Serializable {

    private static final long serialVersionUID = 1L;

    private final AttributeDefinitionCollection m_attributeDefinitions;
    private final PrimaryKeyMetadata m_primaryKeyMetadata;

    public FeatureMetadata(IAttributeDefinition[] attributeDefinitions) {
        // Arrays.asList gives a fixed-size view backed by the array. A null array makes this call
        // throw NullPointerException before the explicit null check is reached.
        this(Arrays.asList(attributeDefinitions));
    }

    public FeatureMetadata(List<IAttributeDefinition> attributeDefinitions) {
        // Without a key argument, no primary key is assumed.
        this(attributeDefinitions, PrimaryKeyMetadata.NONE);
    }

    public FeatureMetadata(List<IAttributeDefinition> attributeDefinitions, PrimaryKeyMetadata primaryKeyMetadata) {
        this(new AttributeDefinitionCollection(attributeDefinitions), primaryKeyMetadata);
    }

    public FeatureMetadata(AttributeDefinitionCollection attributeDefinitions) {
        this(attributeDefinitions, PrimaryKeyMetadata.NONE);
    }

    public FeatureMetadata(AttributeDefinitionCollection attributeDefinitions, PrimaryKeyMetadata primaryKeyMetadata) {
        ArgumentValidator.assertNotNullReference("attributeDefinitions", attributeDefinitions);
        // The collection is stored as given, not copied.
        m_attributeDefinitions = attributeDefinitions;
        m_primaryKeyMetadata = primaryKeyMetadata == null ? PrimaryKeyMetadata.NONE : primaryKeyMetadata;
    }

    @Override
    public AttributeDefinitionCollection getAttributeDefinitions() {
        return m_attributeDefinitions;
    }

    @Override
    public PrimaryKeyMetadata getPrimaryKeyMetadata() {
        return m_primaryKeyMetadata;
    }
}
