/*
 * Builds a stepped series of styles from a start style to an end style, handing the interpolation
 * to MXJStyleSpreader. The constructor computes the series once. After setSize, or after changes
 * to the public start, end or size fields, recomputeStyles must run before getStyles reflects
 * them.
 */
package com.zalberio.midev.mapping.thematics;

import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class StyleSpreader implements IStyleSpreader {

   public IStyle m_startStyle;
   public IStyle m_endStyle;
   public int m_size;
   private MXJStyleSpreader m_styleSpreader;
   private IStyle[] m_styles;

   public StyleSpreader(IStyle startStyle, IStyle endStyle, int size) {
      ArgumentValidator.assertNotNullReference("startStyle", startStyle);
      ArgumentValidator.assertNotNullReference("endStyle", endStyle);
      ArgumentValidator.assertNotOutOfRangeMinimum("size", size, 1);

      m_startStyle = startStyle;
      m_endStyle = endStyle;
      m_size = size;

      m_styleSpreader = new MXJStyleSpreader();
      recomputeStyles();

   }


   @Override
   public List<IStyle> getStyles() {
      // Wraps the cached array in a new ArrayList on each call, so callers can add or remove
      // entries without altering the cached array.
      return new ArrayList<IStyle>(Arrays.asList(m_styles));
   }

   @Override
   public int getSize() {
      return m_size;
   }

   /**
    * set the number of steps at which to spread the style
    * @param size the number of steps
    */
   @Override
   public void setSize(int size) {
      // Sizes below 1 are rejected; the cached styles keep their old count until recomputeStyles
      // runs.
      ArgumentValidator.assertNotOutOfRangeMinimum("size", size, 1);
      m_size = size;
   }


   @Override
   public void recomputeStyles() {
      m_styles = m_styleSpreader.spread(m_startStyle, m_endStyle, m_size);
   }
}
