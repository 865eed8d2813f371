/*
 * Maps a bare identifier that names a pseudocolumn to an expression over the current feature's
 * attributes or key. Names are compared in lower case under the root locale. Obj and Object scan
 * the attribute definitions in index order for the first geometry attribute, MI_Style does the
 * same for the first style attribute, and MI_Key becomes a feature key expression. Any other
 * expression, an identifier with children, or a name with no match is returned as the very same
 * object.
 */
package com.zalberio.midev.language.misql;

import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

import java.util.Locale;

/**
 * Resolves the pseudocolumns (ignoring case): {@code Obj} and {@code Object} stand for the first
 * geometry attribute, {@code MI_Style} for the first style attribute and {@code MI_Key} for the
 * primary key as text. Anything else is returned as it is.
 */
public class PseudocolumnResolver implements IResolver
{
    public static final String OBJ = "Obj";

    public static final String OBJECT = "Object";

    public static final String MI_STYLE = "MI_Style";

    public static final String MI_KEY = "MI_Key";

    private final AttributeDefinitionCollection m_attributeDefinitions;

    private final PrimaryKeyMetadata m_primaryKeyMetadata;

    public PseudocolumnResolver(AttributeDefinitionCollection attributeDefinitions,
            PrimaryKeyMetadata primaryKeyMetadata)
    {
        // Neither argument is checked here. A null collection fails only when a geometry or style
        // name is resolved, while null key metadata just turns MI_Key off.
        m_attributeDefinitions = attributeDefinitions;
        m_primaryKeyMetadata = primaryKeyMetadata;
    }

    @Override
    public IExpression resolve(IExpression expression)
    {
        // Only a childless identifier can be a pseudocolumn, so every other expression passes
        // through unchanged.
        if (!(expression instanceof IdentifierExpression) || !expression.getChildren().isEmpty())
        {
            return expression;
        }
        final String name = ((IdentifierExpression) expression).getIdentifier().toLowerCase(Locale.ROOT);
        if (name.equals(OBJ.toLowerCase(Locale.ROOT)) || name.equals(OBJECT.toLowerCase(Locale.ROOT)))
        {
            return firstOfType(AttributeType.FEATURE_GEOMETRY, expression);
        }
        if (name.equals(MI_STYLE.toLowerCase(Locale.ROOT)))
        {
            return firstOfType(AttributeType.STYLE, expression);
        }
        // With null key metadata MI_Key falls through and the identifier comes back unresolved.
        if (name.equals(MI_KEY.toLowerCase(Locale.ROOT)) && m_primaryKeyMetadata != null)
        {
            return new FeatureKeyExpression(MI_KEY, null, -1);
        }
        return expression;
    }

    private IExpression firstOfType(AttributeType type, IExpression expression)
    {
        // Returns at the first match. With geometry attributes at indexes 1 and 3, Obj resolves to
        // index 1; with none, the identifier is returned as it came.
        for (int i = 0; i < m_attributeDefinitions.size(); i++)
        {
            final IAttributeDefinition definition = m_attributeDefinitions.get(i);
            if (definition.getDataType() == type)
            {
                return new FeatureAttributeExpression(definition, i);
            }
        }
        return expression;
    }
}
