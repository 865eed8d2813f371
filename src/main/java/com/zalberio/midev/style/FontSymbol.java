/*
 * Holds a string of characters and the font that draws them, on top of whatever the base symbol
 * keeps. Copies get their own font, and equality and hashing combine the base symbol's comparison
 * with the characters and font.
 */
package com.zalberio.midev.style;

import com.zalberio.midev.util.PublicAPI;

import java.util.Objects;

/**
 * A symbol drawn as characters of a font.
 */
@PublicAPI
public class FontSymbol extends AbstractSymbol implements IFontSymbol {
  private static final long serialVersionUID = 1L;

  private String m_chars;

  private IFont m_font;

  public FontSymbol() {
  }

  private FontSymbol(FontSymbol symbol) {
    super(symbol);
    m_chars = symbol.m_chars;
    // The font is copied so that editing the copy's font leaves the source's font alone. The chars
    // string is immutable and is shared.
    m_font = symbol.m_font == null ? null : symbol.m_font.getCopy();
  }

  @Override
  public String getChars() {
    return m_chars;
  }

  @Override
  public void setChars(String chars) {
    m_chars = chars;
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
  public IFontSymbol getCopy() {
    // The NONE sentinel is returned itself, so identity checks against NONE still hold on a copy.
    if (this == NONE) {
      return this;
    }
    return new FontSymbol(this);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof FontSymbol)) {
      return false;
    }
    FontSymbol other = (FontSymbol) obj;
    // symbolEquals covers the base fields, matching symbolHashCode in hashCode below.
    return symbolEquals(other) && Objects.equals(m_chars, other.m_chars) && Objects.equals(m_font, other.m_font);
  }

  @Override
  public int hashCode() {
    return Objects.hash(symbolHashCode(), m_chars, m_font);
  }
}
