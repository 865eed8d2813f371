/*
 * Builds its result in the constructor by adding, with its source index, each source definition
 * whose name is not among the removal names, compared ignoring case. Removal names that match no
 * attribute are ignored.
 */
package com.zalberio.midev.feature;

import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

import java.util.Set;

import org.apache.commons.collections4.map.CaseInsensitiveMap;

/**
 * Leaves out the named attributes (names ignore case); the others keep their order.
 */
public class RemoveAttributeDefinitionFilter extends AttributeDefinitionFilter {

    public RemoveAttributeDefinitionFilter(Set<String> names, AttributeDefinitionCollection source) {
        super(source);
        CaseInsensitiveMap<String, String> removed = new CaseInsensitiveMap<>();
        names.forEach(name -> removed.put(name, name));
        for (int i = 0; i < source.size(); i++) {
            if (!removed.containsKey(source.get(i).getName())) {
                addResult(source.get(i), i);
            }
        }
    }
}
