/*
 * Maps an index to an integer size on a base-10 log curve whose first and last points are exactly
 * the start and end values, so sizes change fastest near the start.
 */
package com.zalberio.midev.mapping.thematics;

import java.util.Iterator;

public final class LogSizeSpreader implements ISizeSpreader
{
    private final NumberSpreaderSupport m_support;

    private final double m_factor;
    private final double m_constant;
    
    public LogSizeSpreader(final double startNumber, final double endNumber, final int size)
    {
        m_support = new NumberSpreaderSupport(startNumber, endNumber, size);
        // Factor and constant solve factor*log10(i+10)+constant for the two endpoints: at index 0
        // log10(10)=1 gives start, and at index size-1 log10(size+9) gives end.
        final double denom = 1.0 - Math.log10(size + 9);
        m_factor = (m_support.getStart().intValue() - m_support.getEnd().intValue()) / denom;
        m_constant = (m_support.getEnd().intValue() - (m_support.getStart().intValue()*Math.log10(size+9)) ) / denom;
    }
    
    /**
     * @see ISizeSpreader#get(int)
     */
    @Override
    public Integer get(final int index)
    {
        m_support.assertValidIndex(index);
        // Endpoints come straight from the support object, so no rounding touches them.
        if (index == 0) return m_support.getStart();
        if (index == m_support.getSize()-1) return m_support.getEnd();
        // Adding 0.5 before the int cast rounds to nearest; for start 2, end 20, size 5, index 1
        // gives about 7.1, so 7.
        return (int)(m_factor * Math.log10(index + 10) + m_constant + 0.5); 
    }

    public int size()
    {
        return m_support.getSize();
    }

    /**
     * @see ISizeSpreader#iterator()
     */
    @Override
    public Iterator<Integer> iterator()
    {
        return m_support.iterator(this);
    }
    
}
