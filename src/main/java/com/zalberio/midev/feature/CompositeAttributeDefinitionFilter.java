/*
 * Chains filters so that a list of definitions acts as one filter, tracking for each final
 * attribute the index of the source attribute it reads.
 */
package com.zalberio.midev.feature;

import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

import java.util.List;

/**
 * Applies filter definitions one after the other, each to the result of the one before.
 */
public class CompositeAttributeDefinitionFilter extends AttributeDefinitionFilter {

    public CompositeAttributeDefinitionFilter(List<? extends IAttributeDefinitionFilterDefinition> definitions,
            AttributeDefinitionCollection source) {
        super(source);
        AttributeDefinitionCollection current = source;
        int[] sourceIndexes = new int[source.size()];
        for (int i = 0; i < sourceIndexes.length; i++) {
            sourceIndexes[i] = i;
        }
        for (IAttributeDefinitionFilterDefinition definition : definitions) {
            AttributeDefinitionFilter filter = definition.createFilter(current);
            current = filter.getAttributeDefinitions();
            int[] next = new int[current.size()];
            for (int i = 0; i < next.length; i++) {
                // Composes the index maps. If the new filter's result 0 reads its input 1, and
                // input 1 came from source 3, the final index is 3.
                next[i] = sourceIndexes[filter.getSourceIndex(i)];
            }
            sourceIndexes = next;
        }
        // With no definitions, the result is the source in its own order.
        for (int i = 0; i < current.size(); i++) {
            addResult(current.get(i), sourceIndexes[i]);
        }
    }
}
