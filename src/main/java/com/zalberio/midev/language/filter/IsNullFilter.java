/*
 * Names one attribute to be tested for null; the name is its only state and decides equality.
 */
package com.zalberio.midev.language.filter;

import java.util.Objects;

/**
 * Tests that an attribute is null.
 */
public final class IsNullFilter implements IFilter
{
    private final String m_attributeName;

    public IsNullFilter(String attributeName)
    {
        m_attributeName = attributeName;
    }

    @Override
    public boolean isSpatial()
    {
        // Always false, so it never makes a LogicalFilter spatial.
        return false;
    }

    public String getAttributeName()
    {
        return m_attributeName;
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
        final IsNullFilter other = (IsNullFilter) obj;
        // Two filters on the same attribute name are equal; a null name equals only another null
        // name.
        return Objects.equals(m_attributeName, other.m_attributeName);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(m_attributeName);
    }

    @Override
    public String toString()
    {
        return "IsNullFilter{" + "attributeName=" + m_attributeName + "}";
    }
}
