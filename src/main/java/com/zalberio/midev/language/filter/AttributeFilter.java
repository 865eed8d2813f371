/*
 * Describes a single comparison of one named attribute against a fixed value, as an immutable
 * value object that never counts as spatial. Two static factories build the inclusive-bound forms.
 * Equality covers name, operator and argument, so the same attribute and value under GREATER_THAN
 * and under GREATER_THAN_EQUAL_TO give different filters.
 */
package com.zalberio.midev.language.filter;

import com.zalberio.midev.feature.IAttributeValue;
import java.util.Objects;

/**
 * Compares an attribute with a value.
 */
public final class AttributeFilter implements IFilter
{
    private final String m_attributeName;

    private final ComparisonOperator m_filterOperator;

    private final IAttributeValue m_filterArgument;

    public AttributeFilter(String attributeName, ComparisonOperator filterOperator, IAttributeValue filterArgument)
    {
        m_attributeName = attributeName;
        m_filterOperator = filterOperator;
        m_filterArgument = filterArgument;
    }

    /**
     * Always false, as the filter tests an attribute value and carries no geometry.
     */
    @Override
    public boolean isSpatial()
    {
        return false;
    }

    /**
     * Shorthand: greaterThanOrEqualToFilter("height", v) equals new AttributeFilter("height",
     * GREATER_THAN_EQUAL_TO, v), so filters from either route compare equal.
     */
    public static AttributeFilter greaterThanOrEqualToFilter(String attributeName, IAttributeValue value)
    {
        return new AttributeFilter(attributeName, ComparisonOperator.GREATER_THAN_EQUAL_TO, value);
    }

    /**
     * The mirror of the factory above; pairing the two on one attribute describes the same
     * inclusive range as a BetweenFilter, though the objects do not compare equal.
     */
    public static AttributeFilter lessThanOrEqualToFilter(String attributeName, IAttributeValue value)
    {
        return new AttributeFilter(attributeName, ComparisonOperator.LESS_THAN_EQUAL_TO, value);
    }

    public String getAttributeName()
    {
        return m_attributeName;
    }

    public ComparisonOperator getFilterOperator()
    {
        return m_filterOperator;
    }

    public IAttributeValue getFilterArgument()
    {
        return m_filterArgument;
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
        final AttributeFilter other = (AttributeFilter) obj;
        return Objects.equals(m_attributeName, other.m_attributeName) && Objects.equals(m_filterOperator, other.m_filterOperator) && Objects.equals(m_filterArgument, other.m_filterArgument);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(m_attributeName, m_filterOperator, m_filterArgument);
    }

    @Override
    public String toString()
    {
        return "AttributeFilter{" + "attributeName=" + m_attributeName + ", " + "filterOperator=" + m_filterOperator + ", " + "filterArgument=" + m_filterArgument + "}";
    }
}
