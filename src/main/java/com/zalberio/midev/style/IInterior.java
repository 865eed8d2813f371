package com.zalberio.midev.style;

import com.zalberio.midev.util.PublicAPI;

import java.awt.Color;
import java.io.Serializable;
import java.util.List;

/**
 * The interior of an area: an ordered list of fill renditions. The legacy properties (pattern,
 * foreground, background) describe a legacy brush.
 */
@PublicAPI
public interface IInterior extends List<IFillRendition>, Serializable {
  /**
   * The interior that fills nothing; compared by identity.
   */
  IInterior NONE = new Interior();

  /**
   * @return the legacy brush pattern, or null when none is set.
   */
  Integer getPattern();

  /**
   * Takes Integer, so passing null clears the pattern.
   */
  void setPattern(Integer pattern);

  Color getForeground();

  void setForeground(Color foreground);

  Color getBackground();

  void setBackground(Color background);

  /**
   * Boxed Boolean: null means not set, as for the other legacy properties.
   */
  Boolean isBackgroundTransparent();

  void setBackgroundTransparent(Boolean backgroundTransparent);

  IInterior getCopy();
}
