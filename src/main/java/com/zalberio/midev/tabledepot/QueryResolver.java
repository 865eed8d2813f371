package com.zalberio.midev.tabledepot;

import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.data.engine.MISqlUtilities;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.language.misql.ExpressionResolver;
import com.zalberio.midev.language.misql.FeatureAttributeExpression;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.language.misql.IResolver;
import com.zalberio.midev.language.misql.IdentifierExpression;
import com.zalberio.midev.language.misql.MISqlSearch;
import com.zalberio.midev.language.misql.PseudocolumnResolver;
import com.zalberio.midev.language.misql.TableSpecification;
import com.zalberio.midev.language.misql.TableSpecificationList;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Resolves a MISQL query over the tables of its from list: the rows it runs on join the tables'
 * attributes in from-list order, and a column is named plainly (the first table that has it) or
 * qualified by its table's name or alias ("r.name").
 */
public class QueryResolver
{
    /**
     * Lookups pass table names as written, so the map itself must ignore case, as TableDepot's
     * does.
     */
    private final Map<String, ITableMetadata> m_tableMetadatas;

    /**
     * @param tableMetadatas the metadata of each table by name (names ignore case).
     */
    public QueryResolver(final Map<String, ITableMetadata> tableMetadatas)
    {
        ArgumentValidator.assertNotNullReference("tableMetadatas", tableMetadatas);
        m_tableMetadatas = tableMetadatas;
    }

    /**
     * @return the metadata of a table of the from list.
     * @throws IllegalArgumentException if no such table is known.
     */
    ITableMetadata getMetadata(final String tableName)
    {
        final ITableMetadata metadata = m_tableMetadatas.get(tableName);
        if (metadata == null)
        {
            throw new IllegalArgumentException("Table not found '" + tableName + "'.");
        }
        return metadata;
    }

    /**
     * @return the attributes of the joined rows: those of each table of the from list, in order.
     */
    public AttributeDefinitionCollection getJoinedAttributeDefinitions(final TableSpecificationList from)
    {
        final List<IAttributeDefinition> definitions = new ArrayList<>();
        for (TableSpecification table : from)
        {
            // This order sets the offsets ColumnResolver adds, and must match how TableDepot lays
            // out joined rows.
            for (IAttributeDefinition definition : getMetadata(table.getTable()).getAttributeDefinitions())
            {
                definitions.add(definition);
            }
        }
        return new AttributeDefinitionCollection(definitions);
    }

    /**
     * Resolves {@code search} against the joined rows of {@code from}.
     *
     * @param parameters values of bound parameters (not used by the in-memory engine).
     */
    public MISqlSearch resolve(final MISqlSearch search, final TableSpecificationList from,
                               final List<Object> parameters)
    {
        final AttributeDefinitionCollection joined = getJoinedAttributeDefinitions(from);
        final IResolver resolver = new ExpressionResolver(Arrays.<IResolver>asList(new ColumnResolver(from, joined),
                new PseudocolumnResolver(joined, PrimaryKeyMetadata.NONE)));
        return MISqlUtilities.resolve(search, resolver, joined);
    }

    /**
     * Resolves plain and table-qualified column names to the attributes of the joined rows.
     */
    private final class ColumnResolver implements IResolver
    {
        private final TableSpecificationList m_from;

        private final AttributeDefinitionCollection m_joined;

        ColumnResolver(final TableSpecificationList from, final AttributeDefinitionCollection joined)
        {
            m_from = from;
            m_joined = joined;
        }

        @Override
        public IExpression resolve(final IExpression expression)
        {
            // Only identifiers without children name columns; anything else is returned unchanged.
            if (!(expression instanceof IdentifierExpression) || !expression.getChildren().isEmpty())
            {
                return expression;
            }
            final String name = ((IdentifierExpression) expression).getIdentifier();
            // The qualifier is everything before the last dot, e.g. "a.b.c" gives table "a.b" and
            // column "c"; with no dot, the whole name is the column.
            final int dot = name.lastIndexOf('.');
            final String qualifier = dot < 0 ? null : name.substring(0, dot);
            final String column = name.substring(dot + 1);
            int offset = 0;
            for (TableSpecification table : m_from)
            {
                final AttributeDefinitionCollection attributes = getMetadata(table.getTable()).getAttributeDefinitions();
                // An unqualified name takes the first table that holds the column; a qualifier
                // matches a table's name or alias, ignoring case.
                final boolean named = qualifier == null || qualifier.equalsIgnoreCase(table.getTable())
                        || qualifier.equalsIgnoreCase(table.getAlias());
                final int index = attributes.indexOf(column);
                if (named && index >= 0)
                {
                    // E.g. if the first table has 3 attributes, the second table's column at index
                    // 1 is joined attribute 4.
                    return new FeatureAttributeExpression(m_joined.get(offset + index), offset + index);
                }
                // The offset grows for every table, matched or not, so later indexes stay right.
                offset += attributes.size();
            }
            // An unmatched name is returned unchanged.
            return expression;
        }
    }
}
