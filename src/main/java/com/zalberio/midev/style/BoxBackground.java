/*
 * Immutable description of a background box: the area style to draw it with, and the horizontal
 * and vertical margins between the box edge and its content. Equality compares all three fields,
 * with nulls equal.
 */
package com.zalberio.midev.style;

import com.zalberio.midev.unit.PaperLength;
import com.zalberio.midev.util.PublicAPI;

import java.io.Serializable;
import java.util.Objects;

/**
 * A box drawn behind text or a symbol: an area style and the margins around the content.
 * Immutable.
 */
@PublicAPI
public final class BoxBackground implements Serializable {
  private static final long serialVersionUID = 1L;

  /**
   * No background box; compared by identity.
   */
  public static final BoxBackground NONE = new BoxBackground(IAreaStyle.NONE, null, null);

  private final IAreaStyle m_areaStyle;

  private final PaperLength m_xMargin;

  private final PaperLength m_yMargin;

  /**
   * Stores the arguments as given, nulls included.
   */
  public BoxBackground(IAreaStyle areaStyle, PaperLength xMargin, PaperLength yMargin) {
    m_areaStyle = areaStyle;
    m_xMargin = xMargin;
    m_yMargin = yMargin;
  }

  public IAreaStyle getAreaStyle() {
    return m_areaStyle;
  }

  public PaperLength getXMargin() {
    return m_xMargin;
  }

  public PaperLength getYMargin() {
    return m_yMargin;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof BoxBackground)) {
      return false;
    }
    BoxBackground other = (BoxBackground) obj;
    // Value equality, so a box built from IAreaStyle.NONE and two null margins equals NONE here,
    // even though NONE is meant to be checked by identity.
    return Objects.equals(m_areaStyle, other.m_areaStyle) && Objects.equals(m_xMargin, other.m_xMargin)
        && Objects.equals(m_yMargin, other.m_yMargin);
  }

  @Override
  public int hashCode() {
    return Objects.hash(m_areaStyle, m_xMargin, m_yMargin);
  }
}
