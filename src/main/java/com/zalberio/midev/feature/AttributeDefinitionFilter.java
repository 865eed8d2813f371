package com.zalberio.midev.feature;

import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps a source list of attribute definitions to a result list: each result attribute is a source
 * attribute, possibly renamed, and may sit at another position.
 */
public abstract class AttributeDefinitionFilter {

    private final AttributeDefinitionCollection m_source;
    /**
     * Parallel to m_sourceIndexes: entry i of each describes result attribute i.
     */
    private final List<IAttributeDefinition> m_result = new ArrayList<>();
    private final List<Integer> m_sourceIndexes = new ArrayList<>();
    private AttributeDefinitionCollection m_resultCollection;

    protected AttributeDefinitionFilter(AttributeDefinitionCollection source) {
        m_source = source;
    }

    /**
     * Appends {@code definition} to the result, reading the source attribute at {@code sourceIndex}.
     */
    protected void addResult(IAttributeDefinition definition, int sourceIndex) {
        m_result.add(definition);
        m_sourceIndexes.add(sourceIndex);
        // Clears the cached collection so that the next getAttributeDefinitions includes this
        // attribute.
        m_resultCollection = null;
    }

    public AttributeDefinitionCollection getSourceAttributeDefinitions() {
        return m_source;
    }

    /**
     * Built on first use and cached until the next addResult.
     */
    public AttributeDefinitionCollection getAttributeDefinitions() {
        if (m_resultCollection == null) {
            m_resultCollection = new AttributeDefinitionCollection(m_result);
        }
        return m_resultCollection;
    }

    /**
     * The index in the source of the result attribute at {@code index}.
     */
    public int getSourceIndex(int index) {
        // An index outside the result throws IndexOutOfBoundsException.
        return m_sourceIndexes.get(index);
    }

    /**
     * The index in the source of the named source attribute.
     *
     * @throws AttributeNotFoundException if the source has no such attribute
     */
    protected int indexOfSource(String name) {
        // indexOf gives a negative number for a name the source lacks.
        int index = m_source.indexOf(name);
        if (index < 0) {
            throw new AttributeNotFoundException(name);
        }
        return index;
    }
}
