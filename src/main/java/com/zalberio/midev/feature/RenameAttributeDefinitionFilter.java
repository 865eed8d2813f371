package com.zalberio.midev.feature;

import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

import java.util.Map;

import org.apache.commons.collections4.map.CaseInsensitiveMap;

/**
 * Gives attributes new names (old names ignore case); order and the other attributes stay.
 */
public class RenameAttributeDefinitionFilter extends AttributeDefinitionFilter {

    /**
     * @param newNames the new name of each renamed attribute, keyed by its old name
     */
    public RenameAttributeDefinitionFilter(Map<String, String> newNames, AttributeDefinitionCollection source) {
        super(source);
        // Old names are matched regardless of case. If two old names differ only in case, the one
        // later in the map's order wins.
        Map<String, String> renames = new CaseInsensitiveMap<>(newNames);
        for (int i = 0; i < source.size(); i++) {
            IAttributeDefinition definition = source.get(i);
            String newName = renames.get(definition.getName());
            // A null new name, or one exactly equal to the old name, keeps the same definition
            // object. A new name that differs only in case makes a new definition.
            addResult(newName == null || newName.equals(definition.getName())
                    ? definition : AttributeDefinitionFactory.createAttributeDefinition(definition, newName), i);
        }
    }
}
