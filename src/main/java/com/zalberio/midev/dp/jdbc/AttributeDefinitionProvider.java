/*
 * Builds the attribute definitions for a named JDBC table from the supplied column hints, after
 * checking that a style column declared in the table definition's own hints appears among those
 * supplied hints. One shared instance is exposed through getInstance, and the provider holds no
 * state, so that instance can serve every table.
 */
package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.dp.common.ColumnHint;
import com.zalberio.midev.dp.jdbc.core.IAttributeValueHandlerFactory;
import com.zalberio.midev.dp.jdbc.core.JDBCIndex;
import com.zalberio.midev.dp.jdbc.core.JDBCUtilities;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

import java.sql.Connection;
import java.util.List;

final public class AttributeDefinitionProvider implements IAttributeDefinitionProvider
{
    private static final AttributeDefinitionProvider INSTANCE = new AttributeDefinitionProvider();

    public static AttributeDefinitionProvider getInstance()
    {
        return INSTANCE;
    }

    protected AttributeDefinitionProvider()
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AttributeDefinitionCollection create(
        final IJDBCTableDefinition tableDefinition,
        final Connection connection, 
        final List<ColumnHint> columnHints,
        final List<JDBCIndex> indices,
        final IAttributeValueHandlerFactory attributeValueHandlerFactory, 
        final boolean isReadOnly)
    {
        // Only a named table definition carries the hints needed for the style check; any other
        // definition type, including null, is rejected with IllegalStateException.
        if (!(tableDefinition instanceof JDBCNamedTableDefinition)) {
            throw new IllegalStateException();
        }

        final JDBCNamedTableDefinition jdbcTableDefinition = (JDBCNamedTableDefinition) tableDefinition;

        // Only the first STYLE hint in the definition is checked; when there is none, the supplied
        // hints go straight to createAttributeDefinitions.
        final ColumnHint styleHint = findStyleColumnHint(jdbcTableDefinition.getColumnHints());
        if (styleHint != null) {
            Boolean styleColumnExists = false;

            for (ColumnHint columnHint : columnHints) {
                // Names match ignoring case, so a definition hint named STYLE_COL is satisfied by
                // a supplied hint named style_col.
                if (columnHint.getName().equalsIgnoreCase(styleHint.getName())) {
                    styleColumnExists = true;
                    break;
                }
            }
            if (!styleColumnExists) {
                throw new IllegalArgumentException("Invalid Style Column");
            }

        }
        return JDBCUtilities.createAttributeDefinitions(columnHints);
    }

    private ColumnHint findStyleColumnHint(final List<ColumnHint> columnHints) {
        if (columnHints != null) {
            for (ColumnHint hint : columnHints) {
                if (hint.getAttributeType() == AttributeType.STYLE) {
                    return hint;
                }
            }
        }
        return null;
    }
}
