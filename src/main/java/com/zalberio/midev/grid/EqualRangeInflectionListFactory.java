package com.zalberio.midev.grid;

import com.zalberio.midev.mapping.thematics.IColorSpreader;
import com.zalberio.midev.mapping.thematics.LinearRGBColorSpreader;
import com.zalberio.midev.mapping.util.Histogram;
import com.zalberio.midev.style.Inflection;
import com.zalberio.midev.style.InflectionValue;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * Generates a list of inflections distributing the colors over the range from the histogram minimum to the
 * histogram maximum.
 * Creates an inflection for every value of getNumberOfInflections().
 * The first inflection corresponds to the smallest value of the histogram.
 * The final inflection corresponds to the biggest value of the histogram.
 * Intermediate inflections have consecutive values that split up the total range
 * into equal steps.
 * The start and end colors are spread linearly over the inflections.  Each
 * inflection then has the new color and a caption equal to the value for that inflection.
 */
public final class EqualRangeInflectionListFactory implements IInflectionListFactory
{

   /**
    * All properties live in the support object; this class adds only the equal-range build.
    */
   private final InflectionListFactorySupport m_InflectionListFactorySupport;

   /**
    * Creates an EqualRangeInflectionListFactory using the specified arguments.
    *
    * @param startColor The starting shift style color.
    * @param endColor The ending shift style color.
    * @param numberOfInflections The number of inflections.
    * @param histogram The histogram used to assign inflection values.
    */
   public EqualRangeInflectionListFactory(final Color startColor,
                                          final Color endColor,
                                          final int numberOfInflections,
                                          final Histogram histogram)
   {
      m_InflectionListFactorySupport = new InflectionListFactorySupport();
      setStartColor(startColor);
      setEndColor(endColor);
      setHistogram(histogram);
      setNumberOfInflections(numberOfInflections);
   }

   /**
    * Builds an inflection list for the histogram.
    *
    * @return A list of inflections.
    */
   @Override
   public List<Inflection> build()
   {
      final Histogram histogram = m_InflectionListFactorySupport.getHistogram();
      final double min = histogram.getMin();
      final double max = histogram.getMax();

      final int numberOfInflections = m_InflectionListFactorySupport.getNumberOfInflections();
      // The inflections are evenly spaced data values, e.g. min 10, max 50 and 5 inflections give
      // 10, 20, 30, 40, 50. A count of 1 divides by zero.
      final double delta = (max - min) / (numberOfInflections - 1);
      final IColorSpreader styleSpreader = new LinearRGBColorSpreader(m_InflectionListFactorySupport.getStartColor(),
                                                                      m_InflectionListFactorySupport.getEndColor(),
                                                                      m_InflectionListFactorySupport.getNumberOfInflections());
      double value = min;
      final List<Inflection> inflections = new ArrayList<Inflection>(numberOfInflections);
      for (int i = 0; i < numberOfInflections; i++) {
         // The values are not rounded, and roundBy is ignored here. Repeated addition can leave
         // the last value slightly off max.
         inflections.add(new Inflection(new InflectionValue(value), styleSpreader.get(i), Double.toString(value)));
         value += delta;
      }

      return inflections;
   }

   @Override
   public Color getStartColor()
   {
      return m_InflectionListFactorySupport.getStartColor();
   }

   @Override
   public void setStartColor(final Color startColor)
   {
      m_InflectionListFactorySupport.setStartColor(startColor);
   }

   @Override
   public Color getEndColor()
   {
      return m_InflectionListFactorySupport.getEndColor();
   }

   @Override
   public void setEndColor(final Color endColor)
   {
      m_InflectionListFactorySupport.setEndColor(endColor);
   }

   @Override
   public int getNumberOfInflections()
   {
      return m_InflectionListFactorySupport.getNumberOfInflections();
   }

   @Override
   public void setNumberOfInflections(final int numberOfInflections)
   {
      m_InflectionListFactorySupport.setNumberOfInflections(numberOfInflections);
   }

   @Override
   public Histogram getHistogram()
   {
      return m_InflectionListFactorySupport.getHistogram();
   }

   @Override
   public void setHistogram(final Histogram histogram)
   {
      m_InflectionListFactorySupport.setHistogram(histogram);
   }

   @Override
   public double getRoundBy()
   {
      return m_InflectionListFactorySupport.getRoundBy();
   }

   @Override
   public void setRoundBy(final double roundBy)
   {
      m_InflectionListFactorySupport.setRoundBy(roundBy);
   }

}
