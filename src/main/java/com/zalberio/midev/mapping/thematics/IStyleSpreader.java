package com.zalberio.midev.mapping.thematics;

import com.zalberio.midev.style.IStyle;

import java.util.List;

/**
 * IStyleSpreader generates a list of styles.
 */

public interface IStyleSpreader {

  /**
   * Returns a List of IStyles
   *
   * @return List of IStyles
   */
  public List<IStyle> getStyles();

  /**
   * Gets the number of styles
   *
   * @return number of styles
   */
  public int getSize();

  /**
   * Sets the number of styles
   *
   * @param size the new number of styles
   */
  public void setSize(int size);

  /**
   * Re-calculates the styles
   */
  public void recomputeStyles();


}
