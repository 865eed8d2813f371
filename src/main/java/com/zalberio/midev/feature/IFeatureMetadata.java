/*
 * Pairs the ordered attribute definitions, against which IFeature resolves names to indexes, with
 * the table's primary key description.
 */
package com.zalberio.midev.feature;

import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

/**
 * Describes the attributes of features.
 */
public interface IFeatureMetadata
{
    AttributeDefinitionCollection getAttributeDefinitions();

    PrimaryKeyMetadata getPrimaryKeyMetadata();
}
