package com.zalberio.midev.style;

import com.zalberio.midev.unit.Angle;
import com.zalberio.midev.util.PublicAPI;

import java.io.Serializable;

/**
 * One symbol of a point style: a font, vector or bitmap symbol.
 */
@PublicAPI
public interface ISymbol extends Serializable {
  Angle getRotation();

  void setRotation(Angle rotation);

  /**
   * @return the horizontal offset, or null when none is set.
   */
  Double getXOffset();

  /**
   * Takes a primitive, so a set offset cannot be cleared back to null through this setter.
   */
  void setXOffset(double xOffset);

  /**
   * @return the vertical offset, or null when none is set.
   */
  Double getYOffset();

  void setYOffset(double yOffset);

  ISymbol getCopy();
}
