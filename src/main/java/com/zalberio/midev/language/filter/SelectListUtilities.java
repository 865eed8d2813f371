package com.zalberio.midev.language.filter;

import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

/**
 * Wildcard ("*") entries of select lists.
 */
public final class SelectListUtilities
{
    public static final String WILDCARD = "*";

    private SelectListUtilities()
    {
    }

    /** @return whether an entry of the list is the wildcard. */
    public static boolean hasWildcards(final SelectList selectList)
    {
        // A null list counts as having no wildcard.
        if (selectList != null)
        {
            for (QueryAttribute attribute : selectList)
            {
                if (WILDCARD.equals(attribute.getAttributeName()))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @return a new list in which each wildcard entry stands replaced by every attribute of the
     * collection, in order; other entries are kept as they are.
     */
    public static SelectList expandWildcardAttributes(final SelectList selectList,
                                                      final AttributeDefinitionCollection attributeDefinitions)
    {
        final SelectList result = new SelectList();
        for (QueryAttribute attribute : selectList)
        {
            if (WILDCARD.equals(attribute.getAttributeName()))
            {
                for (IAttributeDefinition definition : attributeDefinitions)
                {
                    // Expanded entries carry no alias; any alias on the wildcard entry is dropped.
                    result.add(definition.getName());
                }
            }
            else
            {
                // The same object is kept, not copied, so setAlias on it also changes the input
                // list.
                result.add(attribute);
            }
        }
        return result;
    }
}
