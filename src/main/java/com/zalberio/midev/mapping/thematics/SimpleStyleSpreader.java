/*
 * Hands back a fixed, caller-supplied list of styles through the spreader interface; resizing and
 * recomputing do nothing, so the size always equals the list's length.
 */
package com.zalberio.midev.mapping.thematics;

import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.List;

public final class SimpleStyleSpreader implements IStyleSpreader {

   private final List<IStyle> m_styles;

   /**
    * The list must not be null and is kept by reference, so later edits by the caller show through
    * getStyles.
    */
   public SimpleStyleSpreader(List<IStyle> styles) {
      ArgumentValidator.assertNotNullReference("styles", styles);
      m_styles = styles;
   }

   @Override
   public List<IStyle> getStyles() {
      return m_styles;
   }

   @Override
   public int getSize() {
      return m_styles.size();
   }

   @Override
   public void setSize(int size) {
   }

   @Override
   public void recomputeStyles() {
   }
}
