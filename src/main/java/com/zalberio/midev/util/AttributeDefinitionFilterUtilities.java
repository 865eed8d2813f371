package com.zalberio.midev.util;

import com.zalberio.midev.feature.AttributeDefinitionFilter;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.RemoveAttributeDefinitionFilterDefinition;
import com.zalberio.midev.feature.RenameAttributeDefinitionFilter;
import com.zalberio.midev.feature.RenameAttributeDefinitionFilterDefinition;
import com.zalberio.midev.feature.ReorderAttributeDefinitionFilterDefinition;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.language.filter.QueryAttribute;
import com.zalberio.midev.language.filter.SelectList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Attribute definition filters that give a filter search's select list its columns and names.
 */
public final class AttributeDefinitionFilterUtilities
{
    /** The select list entry that stands for every attribute. */
    public static final String ALL = "*";

    private AttributeDefinitionFilterUtilities()
    {
    }

    /**
     * @return whether the select list takes every attribute (it is empty or holds "*").
     */
    public static boolean selectsAll(final SelectList selectList)
    {
        return selectList == null || selectList.isEmpty() || selectList.contains(ALL);
    }

    private static Map<String, String> newNames(final SelectList selectList)
    {
        final Map<String, String> names = new HashMap<>();
        if (selectList != null)
        {
            for (QueryAttribute attribute : selectList)
            {
                if (attribute.getAlias() != null)
                {
                    names.put(attribute.getAttributeName(), attribute.getAlias());
                }
            }
        }
        return names;
    }

    /**
     * @return a filter that gives the attributes of {@code source} the aliases of the select list.
     */
    public static RenameAttributeDefinitionFilter createRenameAttributeDefinitionFilter(final SelectList selectList,
                                                                                        final AttributeDefinitionCollection source)
    {
        return new RenameAttributeDefinitionFilter(newNames(selectList), source);
    }

    public static RenameAttributeDefinitionFilterDefinition createRenameAttributeDefinitionFilterDefinition(final SelectList selectList)
    {
        return new RenameAttributeDefinitionFilterDefinition(newNames(selectList));
    }

    /** @return a definition of the filter that drops the select list's attributes. */
    public static RemoveAttributeDefinitionFilterDefinition createRemoveAttributeDefinitionFilterDefinition(final SelectList selectList)
    {
        final Set<String> names = new HashSet<>();
        for (QueryAttribute attribute : selectList)
        {
            names.add(attribute.getAttributeName());
        }
        return new RemoveAttributeDefinitionFilterDefinition(names);
    }

    /**
     * @return a definition that picks the attributes of the select list in its order; with "*"
     *         every attribute, in the source's order.
     */
    public static ReorderAttributeDefinitionFilterDefinition createReorderAttributeDefinitionFilterDefinition(final SelectList selectList)
    {
        final List<String> names = new ArrayList<>();
        if (selectsAll(selectList))
        {
            return new ReorderAttributeDefinitionFilterDefinition(names)
            {
                @Override
                public AttributeDefinitionFilter createFilter(final AttributeDefinitionCollection source)
                {
                    final List<String> all = new ArrayList<>(source.size());
                    for (IAttributeDefinition definition : source)
                    {
                        all.add(definition.getName());
                    }
                    return new ReorderAttributeDefinitionFilterDefinition(all).createFilter(source);
                }
            };
        }
        for (QueryAttribute attribute : selectList)
        {
            names.add(attribute.getAttributeName());
        }
        return new ReorderAttributeDefinitionFilterDefinition(names);
    }
}
