package com.zalberio.midev.grid;

import com.zalberio.midev.data.range.RoundOff;
import com.zalberio.midev.mapping.thematics.IColorSpreader;
import com.zalberio.midev.mapping.thematics.LinearRGBColorSpreader;
import com.zalberio.midev.mapping.util.Histogram;
import com.zalberio.midev.style.Inflection;
import com.zalberio.midev.style.InflectionValue;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * Generates a list of inflections by spreading the styles by distributing equal percents of the histogram to the
 * inflections.
 * Creates an inflection for every value of getNumberOfInflections() where the first
 * inflection corresponds to the minimum of the histogram, the last inflection corresponds to the
 * maximum of the histogram.  Intermediate inflections correspond to the value for their percentage
 * of the population.
 * The start and end colors are spread linearly over the inflections.  Each inflection
 * then has the new color and a caption equal to the value for that inflection.
 */
public final class EqualCountInflectionListFactory implements IInflectionListFactory
{
   /**
    * All properties live in the support object; this class adds only the equal-count build.
    */
   private final InflectionListFactorySupport m_InflectionListFactorySupport;

   /**
    * Creates an EqualCounstInflectionListFactory using the specified arguments.
    *
    * @param startColor The starting shift style color.
    * @param endColor The ending shift style color.
    * @param numberOfInflections The number of inflections.
    * @param histogram The histogram used to assign inflection values.
    */
   public EqualCountInflectionListFactory(final Color startColor,
                                          final Color endColor,
                                          final int numberOfInflections,
                                          final Histogram histogram)
   {
      m_InflectionListFactorySupport = new InflectionListFactorySupport();
      setStartColor(startColor);
      setEndColor(endColor);
      setHistogram(histogram);
      // The inflection count is set last, after the colors and histogram.
      setNumberOfInflections(numberOfInflections);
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

   /**
    * Builds an inflection list by equal number of values.
    *
    * @return A List of inflections.
    */
   @Override
   public List<Inflection> build()
   {
      final List<Inflection> inflections = new ArrayList<Inflection>(m_InflectionListFactorySupport.getNumberOfInflections());
      // Here min and max are percentiles, 0 to 100, not data values; each step picks the value
      // holding that share of the population.
      final double min = 0.0;
      final double max = 100.0;

      // With 5 inflections the delta is 25, giving percents 0, 25, 50, 75 and 100. A count of 1
      // divides by zero, and the infinite delta leaves only percent 0 used.
      final double delta = (max - min) / (m_InflectionListFactorySupport.getNumberOfInflections() - 1);
      double value = min;
      final IColorSpreader styleSpreader = new LinearRGBColorSpreader(m_InflectionListFactorySupport.getStartColor(),
                                                                      m_InflectionListFactorySupport.getEndColor(),
                                                                      m_InflectionListFactorySupport.getNumberOfInflections());
      for (int i = 0; i < m_InflectionListFactorySupport.getNumberOfInflections(); i++) {
         // The percent is rounded to a whole number before the lookup. The value found is then
         // rounded by roundBy, and that rounded value becomes both the value and the caption.
         final double newValue = RoundOff.roundNearest(m_InflectionListFactorySupport.getHistogram()
                                                          .getValueAtPercent(RoundOff.roundNearest(value, 1.0)),
                                                       m_InflectionListFactorySupport.getRoundBy());
         final Inflection inflection = new Inflection(new InflectionValue(newValue),
                                                      styleSpreader.get(i),
                                                      Double.toString(newValue));
         inflections.add(inflection);
         value += delta;
      }

      return inflections;
   }

}
