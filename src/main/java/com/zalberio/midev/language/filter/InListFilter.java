/*
 * Holds an attribute name and the values it may equal; FilterConvertor builds one for one-column
 * keys.
 */
package com.zalberio.midev.language.filter;

import com.zalberio.midev.feature.IAttributeValue;
import java.util.List;
import java.util.Objects;

/**
 * Tests that an attribute equals one of a list of values.
 */
public final class InListFilter implements IFilter
{
    private final String m_attributeName;

    private final List<IAttributeValue> m_argumentList;

    public InListFilter(String attributeName, List<IAttributeValue> argumentList)
    {
        m_attributeName = attributeName;
        // Keeps the caller's list itself, not a copy, so later changes to that list show through
        // getArgumentList, equals and hashCode.
        m_argumentList = argumentList;
    }

    @Override
    public boolean isSpatial()
    {
        // Never spatial, whatever the attribute.
        return false;
    }

    public String getAttributeName()
    {
        return m_attributeName;
    }

    public List<IAttributeValue> getArgumentList()
    {
        return m_argumentList;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null || getClass() != obj.getClass())
        {
            return false;
        }
        final InListFilter other = (InListFilter) obj;
        // List equality depends on order: values [1, 2] and [2, 1] make unequal filters.
        return Objects.equals(m_attributeName, other.m_attributeName) && Objects.equals(m_argumentList, other.m_argumentList);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(m_attributeName, m_argumentList);
    }

    @Override
    public String toString()
    {
        return "InListFilter{" + "attributeName=" + m_attributeName + ", " + "argumentList=" + m_argumentList + "}";
    }
}
