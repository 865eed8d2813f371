/*
 * Describes a range test on one named attribute with a lower and an upper value, as an immutable,
 * non-spatial value object. Equality and hash cover the name and both bounds, each in its own
 * slot.
 */
package com.zalberio.midev.language.filter;

import com.zalberio.midev.feature.IAttributeValue;
import java.util.Objects;

/**
 * Tests that an attribute lies between two values, both included.
 */
public final class BetweenFilter implements IFilter
{
    private final String m_attributeName;

    /**
     * The bounds are stored as passed; a filter for 10 to 20 and one for 20 to 10 differ under
     * equals, because min is matched with min and max with max.
     */
    private final IAttributeValue m_minArgument;

    private final IAttributeValue m_maxArgument;

    public BetweenFilter(String attributeName, IAttributeValue minArgument, IAttributeValue maxArgument)
    {
        m_attributeName = attributeName;
        m_minArgument = minArgument;
        m_maxArgument = maxArgument;
    }

    /**
     * False, since the test works on attribute values alone.
     */
    @Override
    public boolean isSpatial()
    {
        return false;
    }

    public String getAttributeName()
    {
        return m_attributeName;
    }

    public IAttributeValue getMinArgument()
    {
        return m_minArgument;
    }

    public IAttributeValue getMaxArgument()
    {
        return m_maxArgument;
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
        final BetweenFilter other = (BetweenFilter) obj;
        return Objects.equals(m_attributeName, other.m_attributeName) && Objects.equals(m_minArgument, other.m_minArgument) && Objects.equals(m_maxArgument, other.m_maxArgument);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(m_attributeName, m_minArgument, m_maxArgument);
    }

    @Override
    public String toString()
    {
        return "BetweenFilter{" + "attributeName=" + m_attributeName + ", " + "minArgument=" + m_minArgument + ", " + "maxArgument=" + m_maxArgument + "}";
    }
}
