/*
 * Immutable pair of a destination color and an opacity that one source color of an image is mapped
 * to; the single-argument constructors leave the other part null.
 */
package com.zalberio.midev.style;

import com.zalberio.midev.util.PublicAPI;

import java.awt.Color;
import java.io.Serializable;
import java.util.Objects;

/**
 * What a source color of an image becomes: a destination color, an opacity, or both. Either may
 * be null, meaning "unchanged". Immutable.
 */
@PublicAPI
public final class ColorAdjustment implements Serializable {
  private static final long serialVersionUID = 1L;

  private final Color m_destinationColor;

  private final Number m_opacity;

  public ColorAdjustment(Color destinationColor) {
    this(destinationColor, null);
  }

  public ColorAdjustment(Number opacity) {
    this(null, opacity);
  }

  public ColorAdjustment(Color destinationColor, Number opacity) {
    m_destinationColor = destinationColor;
    m_opacity = opacity;
  }

  public Color getDestinationColor() {
    return m_destinationColor;
  }

  public Number getOpacity() {
    return m_opacity;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof ColorAdjustment)) {
      return false;
    }
    ColorAdjustment other = (ColorAdjustment) obj;
    // Opacities go through StyleUtilities.opacityValue instead of Objects.equals on the raw
    // Numbers, because Number types don't compare across classes: Integer 1 is not equal to Double
    // 1.0.
    return Objects.equals(m_destinationColor, other.m_destinationColor)
        && Objects.equals(StyleUtilities.opacityValue(m_opacity), StyleUtilities.opacityValue(other.m_opacity));
  }

  @Override
  public int hashCode() {
    // Hashes the same opacity value that equals uses, keeping the two consistent.
    return Objects.hash(m_destinationColor, StyleUtilities.opacityValue(m_opacity));
  }
}
