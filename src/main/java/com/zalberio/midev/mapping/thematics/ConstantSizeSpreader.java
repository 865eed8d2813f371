/*
 * Spreads integer sizes evenly between a start and an end across size() slots. The first and last
 * slots return the exact end values, and the slots in between are rounded from a fixed step.
 * Iteration walks these same values through the support.
 */
package com.zalberio.midev.mapping.thematics;

import java.util.Iterator;

public final class ConstantSizeSpreader implements ISizeSpreader {
    private final NumberSpreaderSupport m_support;
    /**
     * The step between slots is (end - start) / (size - 1). For start 0, end 10 and size 4 it is
     * 3.333.
     */
    private final double m_delta;

    public ConstantSizeSpreader(final double startNumber, final double endNumber, final int size) {
        m_support = new NumberSpreaderSupport(startNumber, endNumber, size);
        m_delta = (double) (m_support.getEnd().intValue() - m_support.getStart().intValue()) / (m_support.getSize() - 1);
    }

    public Integer get(final int index) {
        m_support.assertValidIndex(index);
        if (index == 0) {
            return m_support.getStart();
        } else if (index == m_support.getSize() - 1) {
            return m_support.getEnd();
        } else {
            // Adds .5 before the int cast to round. Continuing the example, index 1 gives (int)
            // 3.833 = 3 and index 2 gives (int) 7.166 = 7.
            return (int) (m_support.getStart().intValue() + index * m_delta + .5);
        }
    }

    public int size() {
        return m_support.getSize();
    }

    public Iterator<Integer> iterator() {
        return m_support.iterator(this);
    }
}
