/*
 * Turns a leaf identifier into an attribute reference by looking its name up in the attribute
 * definitions given at construction. The definition is paired with its position in that
 * collection. Identifiers with children, other expression kinds and names with no definition are
 * handed back unchanged.
 */
package com.zalberio.midev.language.misql;

import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

/**
 * Resolves a bare identifier naming an attribute (ignoring case) into a
 * {@link FeatureAttributeExpression}; anything else is returned as it is.
 */
public class FeatureAttributeResolver implements IResolver
{
    private final AttributeDefinitionCollection m_attributeDefinitions;

    public FeatureAttributeResolver(AttributeDefinitionCollection attributeDefinitions)
    {
        m_attributeDefinitions = attributeDefinitions;
    }

    @Override
    public IExpression resolve(IExpression expression)
    {
        // Only leaves qualify, because an identifier with children is a function or operator
        // applied to them, and its name must not be taken for a column.
        if (expression instanceof IdentifierExpression && expression.getChildren().isEmpty())
        {
            final IAttributeDefinition definition = m_attributeDefinitions
                    .get(((IdentifierExpression) expression).getIdentifier());
            if (definition != null)
            {
                // The position comes from indexOf on the same definition object that get returned,
                // so it is that definition's place in this collection.
                return new FeatureAttributeExpression(definition, m_attributeDefinitions.indexOf(definition));
            }
        }
        return expression;
    }
}
