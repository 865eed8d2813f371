/*
 * Describes a comparison between an attribute of one joined table and an attribute of the other,
 * with no fixed value, as an immutable value object that is not spatial. The two sides are kept
 * apart and read as left, operator, right.
 */
package com.zalberio.midev.language.filter;

import java.util.Objects;

/**
 * Compares two attributes of the joined tables.
 */
public final class AttributeJoinFilter implements IFilter
{
    /**
     * Order matters for equality: (a, LESS_THAN, b) and (b, GREATER_THAN, a) express the same
     * condition but compare unequal, because equals matches left with left and right with right.
     */
    private final String m_leftAttributeName;

    private final ComparisonOperator m_filterOperator;

    private final String m_rightAttributeName;

    public AttributeJoinFilter(String leftAttributeName, ComparisonOperator filterOperator, String rightAttributeName)
    {
        m_leftAttributeName = leftAttributeName;
        m_filterOperator = filterOperator;
        m_rightAttributeName = rightAttributeName;
    }

    /**
     * False for every join, since both sides are plain attribute names.
     */
    @Override
    public boolean isSpatial()
    {
        return false;
    }

    public String getLeftAttributeName()
    {
        return m_leftAttributeName;
    }

    public ComparisonOperator getFilterOperator()
    {
        return m_filterOperator;
    }

    public String getRightAttributeName()
    {
        return m_rightAttributeName;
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
        final AttributeJoinFilter other = (AttributeJoinFilter) obj;
        return Objects.equals(m_leftAttributeName, other.m_leftAttributeName) && Objects.equals(m_filterOperator, other.m_filterOperator) && Objects.equals(m_rightAttributeName, other.m_rightAttributeName);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(m_leftAttributeName, m_filterOperator, m_rightAttributeName);
    }

    @Override
    public String toString()
    {
        return "AttributeJoinFilter{" + "leftAttributeName=" + m_leftAttributeName + ", " + "filterOperator=" + m_filterOperator + ", " + "rightAttributeName=" + m_rightAttributeName + "}";
    }
}
