/*
 * Keeps functions in the order they were added, for iteration, and indexes each of their
 * signatures under the signature name in lower case, so a lookup by name ignores case and one name
 * can hold several overloads.
 */
package com.zalberio.midev.language.misql.function;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.zalberio.midev.language.misql.FunctionSignature;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A simple container class that maps from an identifier to a list of FunctionSignature
 */
public final class FunctionCollection<T extends AbstractFunction> implements Iterable<T>
{

    private final ListMultimap<String, FunctionSignature> m_map;
    private final List<T> m_functionList;

    public FunctionCollection(final int size)
    {
        m_functionList = new ArrayList<>(size);
        // The second argument sizes each per-name list for about five overloads; a list still
        // grows past that when a name has more.
        m_map = ArrayListMultimap.create(size, 5);
    }

    public void add(final T abstractFunction)
    {
        m_functionList.add(abstractFunction);
        for (final FunctionSignature signature : abstractFunction.getSignatures())
        {
            m_map.put(signature.getName().toLowerCase(), signature);
        }
    }

    public List<FunctionSignature> get(final String name)
    {
        ArgumentValidator.assertNotNullReference("name", name);
        // Lower-cases the query the same way add does; an unknown name gives an empty list rather
        // than null.
        return m_map.get(name.toLowerCase());
    }

    @Override
    public Iterator<T> iterator()
    {
        // The list is wrapped so callers cannot remove functions through the iterator.
        return Collections.unmodifiableList(m_functionList).iterator();
    }
}
