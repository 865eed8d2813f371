/*
 * Wraps one point style used as a line direction marker. getCopy deep-copies that style, and
 * equality and hashing depend only on it, with null allowed.
 */
package com.zalberio.midev.style;

import com.zalberio.midev.util.PublicAPI;

import java.util.Objects;

/**
 * A marker showing the direction of a line, drawn with the given point style.
 */
@PublicAPI
public class MarkerLineDirectionArrowPlacement implements IMarkerPlacement {
  private static final long serialVersionUID = 1L;

  private final IPointStyle m_style;

  public MarkerLineDirectionArrowPlacement(IPointStyle style) {
    m_style = style;
  }

  public IPointStyle getStyle() {
    return m_style;
  }

  @Override
  public IMarkerPlacement getCopy() {
    // A null style stays null in the copy instead of having getCopy called on it.
    return new MarkerLineDirectionArrowPlacement(m_style == null ? null : m_style.getCopy());
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof MarkerLineDirectionArrowPlacement
        && Objects.equals(m_style, ((MarkerLineDirectionArrowPlacement) obj).m_style);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(m_style);
  }
}
