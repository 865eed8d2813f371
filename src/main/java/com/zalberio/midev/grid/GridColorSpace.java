/*
 * Single-component color space that turns a grid value into RGB by blending the colors of the grid
 * style's inflections. toRGB gives values below the first inflection its color and values at or
 * above the last inflection the last color; values in between blend linearly between the two
 * inflections around them. The code relies on a non-empty inflection list sorted by ascending
 * value. Only toRGB is supported, and the conversions from RGB and to or from CIEXYZ throw
 * UnsupportedOperationException.
 */
package com.zalberio.midev.grid;

import com.zalberio.midev.style.IGridStyle;
import com.zalberio.midev.style.Inflection;

import java.awt.Color;
import java.awt.color.ColorSpace;
import java.util.List;

public final class GridColorSpace extends ColorSpace
{
   private final IGridStyle m_gridStyle;
   private final List<Inflection> m_inflections;
   private final Color m_nullColor;

   public GridColorSpace(final IGridStyle gridStyle)
   {
      super(ColorSpace.TYPE_RGB, 1);
      m_gridStyle = gridStyle;
      m_nullColor = m_gridStyle.getNullColor();
      m_inflections = gridStyle.getInflectionList();
   }

   @Override
   public float[] toRGB(final float[] colorvalue)
   {
      final double value = colorvalue[0];
      if (value < m_inflections.get(0).getValue().getDouble()) {
         return toFloatArray(m_inflections.get(0).getColor());
      }

      // Finds the first inflection strictly greater than the value, so a value equal to an
      // inflection starts its segment at that inflection and gets its color exactly.
      for (int i = 1; i < m_inflections.size(); i++) {
         final Inflection inflection = m_inflections.get(i);
         if (inflection.getValue().getDouble() > value) {
            final Inflection startInflection = m_inflections.get(i-1);
            final double startValue = startInflection.getValue().getDouble();
            final Color startColor = startInflection.getColor();
            final double endValue = inflection.getValue().getDouble();
            final Color endColor = inflection.getColor();

            // For inflections 0 black and 100 white, a value of 25 gives 0.25 and r = g = b =
            // (int)(0.25*255) = 63, which is returned as 63/255f.
            final double normalizedValue = (value - startValue) / (endValue - startValue);
            final int r = (int)(normalizedValue * (endColor.getRed() - startColor.getRed()) + startColor.getRed());
            final int g = (int)(normalizedValue * (endColor.getGreen() - startColor.getGreen()) + startColor.getGreen());
            final int b = (int)(normalizedValue * (endColor.getBlue() - startColor.getBlue()) + startColor.getBlue());
            return new float[]{r/255f, g/255f, b/255f};
         }
      }

      return toFloatArray(m_inflections.get(m_inflections.size()-1).getColor());
   }

   private float[] toFloatArray(final Color color)
   {
      return new float[]{color.getRed()/255f, color.getGreen()/255f, color.getBlue()/255f};
   }

   @Override
   public float[] fromRGB(final float[] rgbvalue)
   {
      throw new UnsupportedOperationException();
   }

   @Override
   public float[] toCIEXYZ(final float[] colorvalue)
   {
      throw new UnsupportedOperationException();
   }

   @Override
   public float[] fromCIEXYZ(final float[] colorvalue)
   {
      throw new UnsupportedOperationException();
   }
}
