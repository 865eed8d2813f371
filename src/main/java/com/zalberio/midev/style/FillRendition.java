/*
 * Mutable fill of an interior: a paint and an opacity, both null until set. The paint is held as a
 * Color or an IPaint, depending on which setFill overload is used.
 */
package com.zalberio.midev.style;

import com.zalberio.midev.util.PublicAPI;

import java.awt.Color;
import java.util.Objects;

/**
 * One fill of an interior: a paint and an opacity.
 */
@PublicAPI
public class FillRendition implements IFillRendition {
  private static final long serialVersionUID = 1L;

  /**
   * A {@code Color}, an {@code IPaint} or null.
   */
  private Object m_fill;

  private Number m_opacity;

  public FillRendition() {
  }

  @Override
  public Object getFill() {
    return m_fill;
  }

  @Override
  public void setFill(Color fill) {
    // The two overloads limit what m_fill can hold; getFill returns it as a plain Object, so
    // callers check its type.
    m_fill = fill;
  }

  @Override
  public void setFill(IPaint fill) {
    m_fill = fill;
  }

  @Override
  public Number getOpacity() {
    return m_opacity;
  }

  @Override
  public void setOpacity(Number opacity) {
    m_opacity = opacity;
  }

  /**
   * Paints are immutable, so the copy shares the paint.
   */
  @Override
  public IFillRendition getCopy() {
    // The NONE instance is returned itself, so identity checks against it survive copying.
    if (this == NONE) {
      return this;
    }
    FillRendition copy = new FillRendition();
    copy.m_fill = m_fill;
    copy.m_opacity = m_opacity;
    return copy;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof FillRendition)) {
      return false;
    }
    FillRendition other = (FillRendition) obj;
    // Opacities are compared through StyleUtilities.opacityValue, which matches hashCode.
    return Objects.equals(m_fill, other.m_fill)
        && Objects.equals(StyleUtilities.opacityValue(m_opacity), StyleUtilities.opacityValue(other.m_opacity));
  }

  @Override
  public int hashCode() {
    return Objects.hash(m_fill, StyleUtilities.opacityValue(m_opacity));
  }
}
