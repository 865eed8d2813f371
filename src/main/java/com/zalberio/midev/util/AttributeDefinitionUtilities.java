package com.zalberio.midev.util;

import com.zalberio.midev.feature.AttributeNotFoundException;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.language.aggregation.AggregatingQueryAttribute;
import com.zalberio.midev.language.aggregation.AggregatingSearch;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.language.filter.NearestFilter;
import com.zalberio.midev.language.filter.QueryAttribute;
import com.zalberio.midev.language.filter.SelectList;

import java.util.ArrayList;
import java.util.List;

/**
 * The attribute definitions of a search's result, in the order of its select list, taken from the
 * table's definitions and renamed to the aliases.
 */
public final class AttributeDefinitionUtilities
{
    private AttributeDefinitionUtilities()
    {
    }

    /**
     * @param primaryKeyMetadata the key of the result; its columns are in the select list when the
     *                           rows must carry them (the select list is read as given)
     * @return the definitions selected, then the distance column a nearest filter names (the
     *         database gives it when the search is pushed down); all of them for a null select list
     */
    public static List<IAttributeDefinition> filterAttributes(final AttributeDefinitionCollection definitions,
                                                              final FilterSearch search,
                                                              final PrimaryKeyMetadata primaryKeyMetadata)
    {
        final SelectList selectList = search.getSelectList();
        if (selectList == null)
        {
            // A null select list returns every definition in table order. It returns before the
            // distance column could be added.
            return definitions.toList();
        }
        final List<IAttributeDefinition> result = new ArrayList<>(selectList.size());
        for (QueryAttribute attribute : selectList)
        {
            // An unknown name throws AttributeNotFoundException. An alias that is null or equal to
            // the name leaves the definition unchanged.
            result.add(renamed(find(definitions, attribute.getAttributeName()), attribute.getAlias()));
        }
        // The distance column is always appended last as a double, and only when the nearest
        // filter names one.
        if (search.getFilter() instanceof NearestFilter && ((NearestFilter) search.getFilter()).getDistanceColumnName() != null)
        {
            result.add(AttributeDefinitionFactory.createDoubleAttributeDefinition(
                    ((NearestFilter) search.getFilter()).getDistanceColumnName()));
        }
        return result;
    }

    /**
     * @return one definition for each entry of the aggregating select list but the GROUP_BY ones,
     * which the queries group by without selecting: a count is an integer; a sum, average, median
     * or standard deviation a double; any other operation keeps the attribute's own type (MBR and
     * centroid the geometry's).
     */
    public static List<IAttributeDefinition> filterAttributes(final AttributeDefinitionCollection definitions,
                                                              final AggregatingSearch search)
    {
        final List<IAttributeDefinition> result = new ArrayList<>();
        for (AggregatingQueryAttribute attribute : search.getSelectList())
        {
            // The alias names the result column; without an alias, the attribute's own name does.
            final String name = attribute.getAlias() != null ? attribute.getAlias() : attribute.getAttributeName();
            switch (attribute.getAggregatingOperation())
            {
                case COUNT_ALL:
                case COUNT_DISTINCT:
                    // The counts never look up the attribute, so an unknown name passes here.
                    result.add(AttributeDefinitionFactory.createAttributeDefinition(name, AttributeType.INTEGER, true, false,
                            -1, 0, false, null));
                    break;
                case SUM:
                case AVG:
                case MEDIAN:
                case STDDEV:
                    result.add(AttributeDefinitionFactory.createDoubleAttributeDefinition(name));
                    break;
                // A GROUP_BY entry adds no column, so the result can be shorter than the select
                // list.
                case GROUP_BY:
                    break;
                default:
                    // Only this branch looks the attribute up, so only here does an unknown name
                    // throw.
                    result.add(renamed(find(definitions, attribute.getAttributeName()), name));
            }
        }
        return result;
    }

    private static IAttributeDefinition find(final AttributeDefinitionCollection definitions, final String name)
    {
        // A missing name is detected by a null result.
        final IAttributeDefinition definition = definitions.get(name);
        if (definition == null)
        {
            throw new AttributeNotFoundException(name);
        }
        return definition;
    }

    private static IAttributeDefinition renamed(final IAttributeDefinition definition, final String name)
    {
        // The same instance is returned when there is no new name; otherwise a copy is made under
        // the alias.
        return name == null || name.equals(definition.getName()) ? definition
                : AttributeDefinitionFactory.createAttributeDefinition(definition, name);
    }
}
