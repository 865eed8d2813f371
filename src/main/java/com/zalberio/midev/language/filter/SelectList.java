/*
 * Holds the ordered attributes of a select list in its own ArrayList, which the constructors fill
 * either by copying a list or by wrapping each name in an alias-free QueryAttribute. Duplicates
 * are accepted, and lookups by name scan from the front, so the first match wins. Equality and
 * hashing compare the lists element by element, so order and aliases both matter.
 */
package com.zalberio.midev.language.filter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * The attributes a filter search returns, in order. An attribute named "*" stands for every
 * attribute of the table.
 */
public class SelectList implements Iterable<QueryAttribute>
{
    private final List<QueryAttribute> m_attributes;

    public SelectList()
    {
        m_attributes = new ArrayList<>();
    }

    public SelectList(List<QueryAttribute> attributes)
    {
        // Copies the given list, so later changes to that list do not reach this select list,
        // though the QueryAttribute objects themselves are shared.
        m_attributes = new ArrayList<>(attributes);
    }

    public SelectList(String[] attributeNames)
    {
        // Presized to the number of names; each name goes through add, so none of them gets an
        // alias.
        m_attributes = new ArrayList<>(attributeNames.length);
        for (String attributeName : attributeNames)
        {
            add(attributeName);
        }
    }

    public void add(QueryAttribute attribute)
    {
        m_attributes.add(attribute);
    }

    public void add(String attributeName)
    {
        add(new QueryAttribute(attributeName));
    }

    public void add(String attributeName, String alias)
    {
        add(new QueryAttribute(attributeName, alias));
    }

    public void addAll(List<QueryAttribute> attributes)
    {
        m_attributes.addAll(attributes);
    }

    public QueryAttribute get(int index)
    {
        return m_attributes.get(index);
    }

    public int size()
    {
        return m_attributes.size();
    }

    public boolean isEmpty()
    {
        return m_attributes.isEmpty();
    }

    /**
     * @return true when an attribute of this name is selected.
     */
    public boolean contains(String attributeName)
    {
        return indexOf(attributeName) >= 0;
    }

    /**
     * @return the index of the first attribute of this name, or -1.
     */
    public int indexOf(String attributeName)
    {
        // A linear search over names only, with aliases ignored: with entries [A, B AS x, B],
        // indexOf("B") gives 1 and indexOf("x") gives -1.
        for (int i = 0; i < m_attributes.size(); i++)
        {
            // Objects.equals lets a null name match a null argument.
            if (Objects.equals(m_attributes.get(i).getAttributeName(), attributeName))
            {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Iterator<QueryAttribute> iterator()
    {
        // This is the backing list's own iterator, so calling its remove edits this select list.
        return m_attributes.iterator();
    }

    @Override
    public boolean equals(Object obj)
    {
        // Uses instanceof rather than an exact class check, so a subclass instance with the same
        // attributes counts as equal.
        return obj instanceof SelectList && m_attributes.equals(((SelectList) obj).m_attributes);
    }

    @Override
    public int hashCode()
    {
        return m_attributes.hashCode();
    }

    @Override
    public String toString()
    {
        return m_attributes.toString();
    }
}
