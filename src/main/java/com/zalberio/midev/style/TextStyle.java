/*
 * Holds a text style's font and background box in nullable fields. getCopy copies the font, and
 * equals and hashCode compare the font and background with their own equals.
 */
package com.zalberio.midev.style;

import com.zalberio.midev.util.PublicAPI;

import java.util.Objects;

/**
 * A text style: a font and a background box.
 */
@PublicAPI
public class TextStyle implements ITextStyle {
  private static final long serialVersionUID = 1L;

  /**
   * Null until setFont is called. getCopy and equals both accept a null font.
   */
  private IFont m_font;

  private BoxBackground m_background;

  public TextStyle() {
  }

  @Override
  public IFont getFont() {
    return m_font;
  }

  @Override
  public void setFont(IFont font) {
    m_font = font;
  }

  @Override
  public BoxBackground getBackground() {
    return m_background;
  }

  @Override
  public void setBackground(BoxBackground background) {
    m_background = background;
  }

  /**
   * Copies the font; the background box is immutable and shared.
   */
  @Override
  public ITextStyle getCopy() {
    // The shared NONE instance returns itself rather than a copy.
    if (this == NONE) {
      return this;
    }
    TextStyle copy = new TextStyle();
    // A null font stays null. Otherwise the copy gets its own font, so changing it does not reach
    // this style.
    copy.m_font = m_font == null ? null : m_font.getCopy();
    copy.m_background = m_background;
    return copy;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof TextStyle)) {
      return false;
    }
    TextStyle other = (TextStyle) obj;
    return Objects.equals(m_font, other.m_font) && Objects.equals(m_background, other.m_background);
  }

  @Override
  public int hashCode() {
    return Objects.hash(m_font, m_background);
  }
}
