/*
 * An ArrayList of fill renditions that also carries a legacy brush: a pattern, foreground and
 * background colors, and a background-transparency flag. getCopy goes through the private copy
 * constructor. That constructor copies each rendition, except null entries and the NONE sentinel,
 * and shares the legacy values. equals and hashCode combine the ordered rendition list with the
 * four legacy fields.
 */
package com.zalberio.midev.style;

import com.zalberio.midev.util.PublicAPI;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Objects;

/**
 * The interior of an area: an ordered list of fill renditions plus the legacy brush pattern and
 * colors.
 */
@PublicAPI
public class Interior extends ArrayList<IFillRendition> implements IInterior {
  private static final long serialVersionUID = 1L;

  private Integer m_pattern;

  private Color m_foreground;

  private Color m_background;

  private Boolean m_backgroundTransparent;

  public Interior() {
  }

  /**
   * The given rendition becomes the single entry and is added as it is, even when null.
   */
  public Interior(IFillRendition fillRendition) {
    add(fillRendition);
  }

  /**
   * Copies the renditions deeply; the NONE rendition stays the shared sentinel.
   */
  private Interior(Interior interior) {
    // Presizing to the source's size spares the adds below from growing the array.
    super(interior.size());
    for (IFillRendition rendition : interior) {
      // Keeping NONE as it is preserves its identity; every other rendition is copied, so changing
      // it does not touch the source.
      add(rendition == null || rendition == IFillRendition.NONE ? rendition : rendition.getCopy());
    }
    m_pattern = interior.m_pattern;
    m_foreground = interior.m_foreground;
    m_background = interior.m_background;
    m_backgroundTransparent = interior.m_backgroundTransparent;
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
  public Color getForeground() {
    return m_foreground;
  }

  @Override
  public void setForeground(Color foreground) {
    m_foreground = foreground;
  }

  @Override
  public Color getBackground() {
    return m_background;
  }

  @Override
  public void setBackground(Color background) {
    m_background = background;
  }

  @Override
  public Boolean isBackgroundTransparent() {
    return m_backgroundTransparent;
  }

  @Override
  public void setBackgroundTransparent(Boolean backgroundTransparent) {
    m_backgroundTransparent = backgroundTransparent;
  }

  @Override
  public IInterior getCopy() {
    // NONE is never copied, so code comparing interiors with NONE by identity keeps working.
    if (this == NONE) {
      return this;
    }
    return new Interior(this);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // super.equals compares renditions in order, so the same fills in a different order make two
    // interiors unequal.
    if (!(obj instanceof Interior) || !super.equals(obj)) {
      return false;
    }
    Interior other = (Interior) obj;
    return Objects.equals(m_pattern, other.m_pattern) && Objects.equals(m_foreground, other.m_foreground)
        && Objects.equals(m_background, other.m_background)
        && Objects.equals(m_backgroundTransparent, other.m_backgroundTransparent);
  }

  @Override
  public int hashCode() {
    // super.hashCode is the list's element hash, matching the super.equals check above.
    return Objects.hash(super.hashCode(), m_pattern, m_foreground, m_background, m_backgroundTransparent);
  }
}
