package com.zalberio.midev.feature;

import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

/**
 * Describes one change to a list of attribute definitions (renaming, reordering...).
 */
public interface IAttributeDefinitionFilterDefinition
{
    /**
     * The filter making this change to {@code source}.
     */
    AttributeDefinitionFilter createFilter(AttributeDefinitionCollection source);
}
