package com.zalberio.midev.mapping.util;

/**
 * A convenience class to represent a simple histogram.
 */
public final class Histogram {
   private static final int BIN_COUNT = 1000;
   private double m_min;
   private double m_max;
   private int m_count;
   private int[] m_bins;
   private double m_binWidth;

   /**
    * Construct a new histogram with the given min and max values. This defines
    * the range of values that will be represent in the histogram.
    * @param min The minimum value.
    * @param max The maximum value.
    */
   public Histogram(double min, double max) {
      m_min = min;
      m_max = max;
      m_count = 0;
      m_bins = new int[BIN_COUNT];
      // This is bins per unit of value. With min 0 and max 50 it is 20, so the value 12.3 gives a
      // raw bin of 246. When min equals max it is infinite or NaN, and add never uses it in that
      // case.
      m_binWidth = BIN_COUNT / (m_max - m_min);
   }

   /**
    * Get the minimum of the range of this histogram.
    * @return The minimum of the range.
    */
   public double getMin() {
      return m_min;
   }

   /**
    * Get the maximum of the range of this histogram.
    * @return The maximum of the range.
    */
   public double getMax() {
      return m_max;
   }

   /**
    * Adds a value to this histogram. Values outside the range of this
    * histogram will be ignored.
    * @param value A double value to add.
    */
   public void add(double value) {
      int binNum;
      // With an empty range, every value lands in bin 0, whatever its value.
      if (Double.compare(m_min, m_max) == 0) {
         binNum = 0;
      }
      else {
         // The cast truncates toward zero. A value less than one bin width below min gives 0 and
         // is counted rather than ignored.
         binNum = (int) ((value - m_min) * m_binWidth);
         // The maximum itself gives BIN_COUNT and goes to the last bin with the shift below.
         if (binNum < 0 || binNum > BIN_COUNT)
            return;
         else if (binNum > 0)
            --binNum;
      }

      // m_count only counts accepted values, so size() can be below the number of add calls.
      ++m_bins[binNum];
      ++m_count;
   }

   /**
    * The sum of all elements in this histogram.
    * @return The number of all elements.
    */
   public int size() {
      return m_count;
   }

   /**
    * Get the number of elements in the bin which is represented by the
    * given index.
    * @param index The index of a histogram bin.
    * @return The numbers of elements in the given bin.
    */
   public int get(int index) {
      return m_bins[index];
   }

   /**
    * Get the value at which the given percent of all values in this histogram
    * are less than. In other words, if a value is chosen at random from this
    * histogram, then it has a given percent chance of being less than the value
    * returned by this method.
    * @param percent The percent cutoff point, expected between 0 and 100.
    * @return The value for which the given percent of the histogram elements
    * are less than that value.
    */
   public double getValueAtPercent(double percent) {
      // The target count is truncated: 10 values at 25 percent gives 2.
      int percentLessThan = (int) ((m_count * percent) / 100.0);
      int last = 0;
      // Walks the bins until the target count is used up. last ends one past the bin that reached
      // the target.
      while (last < BIN_COUNT && percentLessThan > 0) {
         percentLessThan -= m_bins[last];
         ++last;
      }
      // A negative remainder means the target was reached inside the previous bin, so step back to
      // it.
      if (percentLessThan < 0) {
         --last;
      }
      if (last > 0)
         ++last;

      // Converts the bin number back to a value: with min 0, max 50 and last 246 this gives 12.3.
      // A target of 0 returns min.
      return (((last) * (m_max - m_min) / BIN_COUNT) + m_min);
   }

}
