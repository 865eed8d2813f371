package com.zalberio.midev.style;

import com.zalberio.midev.util.PublicAPI;

import java.awt.Color;
import java.io.Serializable;

/**
 * One fill of an interior.
 */
@PublicAPI
public interface IFillRendition extends Serializable {
  /**
   * The rendition that fills nothing; compared by identity.
   */
  IFillRendition NONE = new FillRendition();

  /**
   * @return the fill paint: a {@code Color}, an {@code IPaint}, or null.
   */
  Object getFill();

  /**
   * Two overloads rather than one Object parameter keep the fill a Color or an IPaint.
   */
  void setFill(Color fill);

  void setFill(IPaint fill);

  Number getOpacity();

  void setOpacity(Number opacity);

  IFillRendition getCopy();
}
