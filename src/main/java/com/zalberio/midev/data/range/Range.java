/*
 * Holds a fixed pair of lower and upper bound values and compares ranges by both bounds.
 */
package com.zalberio.midev.data.range;

import com.zalberio.midev.feature.IAttributeValue;

import java.util.Objects;

/**
 * A range of values, from its lower to its upper bound.
 */
public class Range
{
    private final IAttributeValue m_lowerBound;

    private final IAttributeValue m_upperBound;

    public Range(IAttributeValue lowerBound, IAttributeValue upperBound)
    {
        m_lowerBound = lowerBound;
        m_upperBound = upperBound;
    }

    public IAttributeValue getLowerBound()
    {
        return m_lowerBound;
    }

    public IAttributeValue getUpperBound()
    {
        return m_upperBound;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Requires the exact same class, so a Range never equals a RangeBin with the same bounds;
        // two RangeBins are compared by bounds only, not by style or visibility.
        if (obj == null || obj.getClass() != getClass())
        {
            return false;
        }
        Range other = (Range) obj;
        // Objects.equals lets either bound be null, and two null bounds match.
        return Objects.equals(m_lowerBound, other.m_lowerBound) && Objects.equals(m_upperBound, other.m_upperBound);
    }

    @Override
    public int hashCode()
    {
        // Built from the same two bounds as equals, keeping the two consistent.
        return Objects.hash(m_lowerBound, m_upperBound);
    }
}
