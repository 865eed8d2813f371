/*
 * Keeps an unmodifiable copy of the removal names and makes a fresh
 * RemoveAttributeDefinitionFilter from it for each source, so one definition can serve many
 * sources.
 */
package com.zalberio.midev.feature;

import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

import java.util.Set;

/**
 * Leaves out the named attributes.
 */
public class RemoveAttributeDefinitionFilterDefinition implements IAttributeDefinitionFilterDefinition {

    private final Set<String> m_names;

    public RemoveAttributeDefinitionFilterDefinition(Set<String> names) {
        // Set.copyOf throws NullPointerException on a null name.
        m_names = Set.copyOf(names);
    }

    @Override
    public AttributeDefinitionFilter createFilter(AttributeDefinitionCollection source) {
        return new RemoveAttributeDefinitionFilter(m_names, source);
    }
}
