/*
 * Builds an anonymous filter for each source, whose initializer looks up each stored name in turn
 * and adds that definition with its source index, so the result follows the list's order.
 */
package com.zalberio.midev.feature;

import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

import java.util.List;

/**
 * Picks the named attributes in the given order; attributes not named are left out.
 */
public class ReorderAttributeDefinitionFilterDefinition implements IAttributeDefinitionFilterDefinition {

    private final List<String> m_names;

    public ReorderAttributeDefinitionFilterDefinition(List<String> names) {
        m_names = List.copyOf(names);
    }

    @Override
    public AttributeDefinitionFilter createFilter(AttributeDefinitionCollection source) {
        return new AttributeDefinitionFilter(source) {
            {
                for (String name : m_names) {
                    int index = indexOfSource(name);
                    // A name listed twice is added twice, since nothing in this loop skips
                    // duplicates.
                    addResult(source.get(index), index);
                }
            }
        };
    }
}
