package com.zalberio.midev.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * An ordered list of resource bundles; a key is looked up in each bundle in turn.
 */
public class ResourceBundleChain
{
    private final List<String> m_baseNames;

    ResourceBundleChain(List<String> baseNames)
    {
        // Copied and unmodifiable, so getBaseNames can hand the list out.
        m_baseNames = Collections.unmodifiableList(new ArrayList<>(baseNames));
    }

    /**
     * Returns the base name of the first bundle of this chain; the factory expands it back to the
     * whole chain when it is given as the parent of another chain.
     */
    public String getName()
    {
        // A chain with no base names has no name; get(0) then throws IndexOutOfBoundsException.
        return m_baseNames.get(0);
    }

    List<String> getBaseNames()
    {
        return m_baseNames;
    }

    /**
     * Returns the text of {@code key} from the first bundle that has it, or null.
     */
    public String getString(String key, Locale locale)
    {
        for (String baseName : m_baseNames)
        {
            try
            {
                // getBundle is called on every lookup and relies on ResourceBundle's own cache.
                ResourceBundle bundle = ResourceBundle.getBundle(baseName, locale);
                // containsKey also looks in the bundle's parent bundles.
                if (bundle.containsKey(key))
                {
                    return bundle.getString(key);
                }
            }
            catch (MissingResourceException e)
            {
                // no bundle of that name: go on along the chain
            }
        }
        // A key found in no bundle gives null rather than an exception.
        return null;
    }

    public String getString(String key)
    {
        return getString(key, Locale.getDefault());
    }
}
