/*
 * Spreads integer sizes from a start to an end value along a square-root curve of each step's
 * one-based position. NumberSpreaderSupport holds the bounds, count and index checks, and iterates
 * by calling get.
 */
package com.zalberio.midev.mapping.thematics;

import java.util.Iterator;

public final class SquareRootSizeSpreader implements ISizeSpreader {

   private final NumberSpreaderSupport m_support;
   private final double m_factor;
   private final double m_constant;

   public SquareRootSizeSpreader(double startNumber, double endNumber, int size) {
      m_support = new NumberSpreaderSupport(startNumber, endNumber, size);
      // Factor and constant solve f*sqrt(1)+c=start and f*sqrt(size)+c=end; e.g. start 10, end 20,
      // size 4 gives factor 10, constant 0, so index 1 yields 14 and index 2 yields 17.
      final double denom = 1 - Math.sqrt(size);
      m_factor = (m_support.getStart().intValue() - m_support.getEnd().intValue()) / denom;
      m_constant = (m_support.getEnd().intValue() - (m_support.getStart().intValue() * Math.sqrt(size))) / denom;
   }

   @Override
   public Integer get(int index) {
      m_support.assertValidIndex(index);
      if (index == 0) {
         return m_support.getStart();
      }
      if (index == m_support.getSize() - 1) {
         return m_support.getEnd();
      }
      return (int) ((m_factor * Math.sqrt(index + 1d)) + m_constant + 0.5);
   }

   public int size() {
      return m_support.getSize();
   }

   @Override
   public Iterator<Integer> iterator() {
      return m_support.iterator(this);
   }
}
