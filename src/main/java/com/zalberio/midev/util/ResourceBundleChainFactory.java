/*
 * Builds resource bundle chains from base names. Any name that is already registered as a chain's
 * name expands into that chain's full list, and duplicates are dropped while first-seen order is
 * kept. Each result is registered under its first base name in a static concurrent map. At least
 * one base name is needed, since a chain is named by its first entry.
 */
package com.zalberio.midev.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Builds {@link ResourceBundleChain}s. A base name that is the name of a chain built before stands
 * for that whole chain.
 */
public final class ResourceBundleChainFactory
{
    private static final Map<String, ResourceBundleChain> CHAINS = new ConcurrentHashMap<>();

    private ResourceBundleChainFactory()
    {
    }

    public static ResourceBundleChain getResourceBundleChain(String... baseNames)
    {
        List<String> names = new ArrayList<>();
        for (String baseName : baseNames)
        {
            ResourceBundleChain known = CHAINS.get(baseName);
            // For example, if chain "a" is [a, b], then the names "c", "a", "b" give [c, a, b].
            List<String> expanded = known == null ? List.of(baseName) : known.getBaseNames();
            for (String name : expanded)
            {
                if (!names.contains(name))
                {
                    names.add(name);
                }
            }
        }
        ResourceBundleChain chain = new ResourceBundleChain(names);
        // If a chain of that name exists, the longer list is kept, ties keep the old one; the new
        // chain is returned either way.
        CHAINS.merge(chain.getName(), chain,
                (old, added) -> old.getBaseNames().size() >= added.getBaseNames().size() ? old : added);
        return chain;
    }
}
