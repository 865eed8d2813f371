/*
 * Immutable description of one marker placed repeatedly along a line: the point style drawn, its
 * offset from the line and its vertical alignment. getCopy copies the point style and reuses the
 * other two values, and equality compares all three.
 */
package com.zalberio.midev.style;

import com.zalberio.midev.unit.PaperLength;
import com.zalberio.midev.util.PublicAPI;

import java.io.Serializable;
import java.util.Objects;

/**
 * One marker repeated along a line: its point style, its offset from the line and how it is
 * aligned to the line.
 */
@PublicAPI
public class ContinuousMarker implements Serializable {
  private static final long serialVersionUID = 1L;

  private final IPointStyle m_pointStyle;

  private final PaperLength m_offset;

  private final VerticalAlignment m_verticalAlignment;

  /**
   * Takes the values as given; none is checked for null.
   */
  public ContinuousMarker(IPointStyle pointStyle, PaperLength offset, VerticalAlignment verticalAlignment) {
    m_pointStyle = pointStyle;
    m_offset = offset;
    m_verticalAlignment = verticalAlignment;
  }

  public IPointStyle getPointStyle() {
    return m_pointStyle;
  }

  public PaperLength getOffset() {
    return m_offset;
  }

  public VerticalAlignment getVerticalAlignment() {
    return m_verticalAlignment;
  }

  public ContinuousMarker getCopy() {
    // Only the point style goes through getCopy; a null point style stays null.
    return new ContinuousMarker(m_pointStyle == null ? null : m_pointStyle.getCopy(), m_offset, m_verticalAlignment);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof ContinuousMarker)) {
      return false;
    }
    ContinuousMarker other = (ContinuousMarker) obj;
    // The alignment is compared by identity, and the point style and offset with Objects.equals,
    // so nulls match.
    return Objects.equals(m_pointStyle, other.m_pointStyle) && Objects.equals(m_offset, other.m_offset)
        && m_verticalAlignment == other.m_verticalAlignment;
  }

  @Override
  public int hashCode() {
    return Objects.hash(m_pointStyle, m_offset, m_verticalAlignment);
  }
}
