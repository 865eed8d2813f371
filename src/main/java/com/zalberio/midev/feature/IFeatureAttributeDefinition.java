package com.zalberio.midev.feature;

import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

/**
 * An attribute whose values are features, described by their own attribute definitions.
 */
public interface IFeatureAttributeDefinition extends IAttributeDefinition
{
    /**
     * Indexes into the nested features use this collection, not the outer feature's definitions.
     */
    AttributeDefinitionCollection getAttributeDefinitions();
}
