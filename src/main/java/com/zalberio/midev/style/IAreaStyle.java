package com.zalberio.midev.style;

import com.zalberio.midev.util.PublicAPI;

/**
 * An area style: a border line style and an interior.
 */
@PublicAPI
public interface IAreaStyle extends IStyle {
  /**
   * The style that draws nothing; compared by identity.
   */
  IAreaStyle NONE = new AreaStyle();

  ILineStyle getBorder();

  void setBorder(ILineStyle border);

  IInterior getInterior();

  void setInterior(IInterior interior);

  /**
   * For NONE, AreaStyle.getCopy returns NONE itself rather than a new style.
   */
  @Override
  IAreaStyle getCopy();
}
