/*
 * Keeps a private copy of the old-to-new name map and builds a RenameAttributeDefinitionFilter
 * from it for each source collection.
 */
package com.zalberio.midev.feature;

import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Gives attributes new names, keyed by their old names.
 */
public class RenameAttributeDefinitionFilterDefinition implements IAttributeDefinitionFilterDefinition {

    private final Map<String, String> m_newNames;

    public RenameAttributeDefinitionFilterDefinition(Map<String, String> newNames) {
        // The LinkedHashMap copy keeps the caller's order and, unlike Map.copyOf, accepts null
        // keys and values.
        m_newNames = new LinkedHashMap<>(newNames);
    }

    @Override
    public AttributeDefinitionFilter createFilter(AttributeDefinitionCollection source) {
        return new RenameAttributeDefinitionFilter(m_newNames, source);
    }
}
