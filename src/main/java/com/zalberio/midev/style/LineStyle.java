/*
 * An ArrayList of line renditions that also carries a legacy color, width, pen pattern and draw
 * mode. getCopy builds a new style through the private copy constructor and returns NONE itself.
 * That constructor copies each rendition, except null entries and the NONE sentinel, and shares
 * the legacy values. equals and hashCode combine the ordered rendition list with the four legacy
 * fields.
 */
package com.zalberio.midev.style;

import com.zalberio.midev.unit.PaperLength;
import com.zalberio.midev.util.PublicAPI;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Objects;

/**
 * A line style: an ordered list of line renditions plus the legacy color, width, pen pattern
 * and draw mode.
 */
@PublicAPI
public class LineStyle extends ArrayList<ILineRendition> implements ILineStyle {
  private static final long serialVersionUID = 1L;

  private Color m_color;

  private PaperLength m_width;

  private Integer m_pattern;

  private DrawMode m_drawMode;

  public LineStyle() {
  }

  /**
   * Copies the renditions deeply; the NONE rendition stays the shared sentinel.
   */
  private LineStyle(LineStyle style) {
    // Presizing to the source's size spares the adds below from growing the array.
    super(style.size());
    for (ILineRendition rendition : style) {
      // NONE keeps its identity; any other rendition is copied, so changing a copy's rendition
      // leaves the source alone.
      add(rendition == null || rendition == ILineRendition.NONE ? rendition : rendition.getCopy());
    }
    m_color = style.m_color;
    m_width = style.m_width;
    m_pattern = style.m_pattern;
    m_drawMode = style.m_drawMode;
  }

  @Override
  public Color getColor() {
    return m_color;
  }

  @Override
  public void setColor(Color color) {
    m_color = color;
  }

  @Override
  public PaperLength getWidth() {
    return m_width;
  }

  @Override
  public void setWidth(PaperLength width) {
    m_width = width;
  }

  @Override
  public Integer getPattern() {
    return m_pattern;
  }

  @Override
  public void setPattern(Integer pattern) {
    m_pattern = pattern;
  }

  @Override
  public DrawMode getDrawMode() {
    return m_drawMode;
  }

  @Override
  public void setDrawMode(DrawMode drawMode) {
    m_drawMode = drawMode;
  }

  @Override
  public ILineStyle getCopy() {
    // NONE is never copied, so identity checks against the sentinel keep working.
    if (this == NONE) {
      return this;
    }
    return new LineStyle(this);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // super.equals compares renditions in order, so reordered renditions make two styles unequal.
    if (!(obj instanceof LineStyle) || !super.equals(obj)) {
      return false;
    }
    LineStyle other = (LineStyle) obj;
    return Objects.equals(m_color, other.m_color) && Objects.equals(m_width, other.m_width)
        && Objects.equals(m_pattern, other.m_pattern) && m_drawMode == other.m_drawMode;
  }

  @Override
  public int hashCode() {
    // super.hashCode is the list's element hash, matching the super.equals check.
    return Objects.hash(super.hashCode(), m_color, m_width, m_pattern, m_drawMode);
  }
}
