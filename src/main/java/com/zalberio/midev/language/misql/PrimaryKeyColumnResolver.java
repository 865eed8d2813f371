package com.zalberio.midev.language.misql;

import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.PrimaryKeyMetadata;

import java.util.List;

/**
 * Resolves a bare identifier naming a primary-key column (ignoring case) into a
 * {@link FeatureKeyExpression} that reads it from the feature's key; anything else is returned as
 * it is.
 */
public class PrimaryKeyColumnResolver implements IResolver
{
    private final PrimaryKeyMetadata m_primaryKeyMetadata;

    public PrimaryKeyColumnResolver(PrimaryKeyMetadata primaryKeyMetadata)
    {
        m_primaryKeyMetadata = primaryKeyMetadata;
    }

    @Override
    public IExpression resolve(IExpression expression)
    {
        // Without key metadata nothing is resolved; only a leaf identifier can name a column,
        // since one with children is a call.
        if (m_primaryKeyMetadata != null && expression instanceof IdentifierExpression
                && expression.getChildren().isEmpty())
        {
            final String name = ((IdentifierExpression) expression).getIdentifier();
            final List<IAttributeDefinition> attributes = m_primaryKeyMetadata.getAttributes();
            for (int i = 0; i < attributes.size(); i++)
            {
                // Names are compared ignoring case; the first matching column wins.
                if (attributes.get(i).getName().equalsIgnoreCase(name))
                {
                    // Keeps the column's declared spelling. A single-column key gets -1, so the
                    // whole key is read; with several columns, i picks one of them.
                    return new FeatureKeyExpression(attributes.get(i).getName(), attributes.get(i),
                            attributes.size() > 1 ? i : -1);
                }
            }
        }
        return expression;
    }
}
