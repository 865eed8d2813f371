package com.zalberio.midev.style;

import com.zalberio.midev.unit.Angle;
import com.zalberio.midev.util.PublicAPI;

import java.util.List;

/**
 * A point style: an ordered list of symbols drawn one over the other, with a rotation, an
 * offset and an optional background box shared by all of them.
 */
@PublicAPI
public interface IPointStyle extends IStyle, List<ISymbol> {
  /**
   * The style that draws nothing; compared by identity.
   */
  IPointStyle NONE = new PointStyle();

  /**
   * A rotation for the whole style; each symbol also carries a rotation of its own.
   */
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

  BoxBackground getBackground();

  void setBackground(BoxBackground background);

  @Override
  IPointStyle getCopy();
}
