/*
 * Pairs a mutable text string with a fixed font and locale. equals and hashCode cover all three
 * fields, and toString returns the text alone.
 */
package com.zalberio.midev.style;

import com.zalberio.midev.util.PublicAPI;

import java.util.Locale;
import java.util.Objects;

/**
 * A run of text with the font and locale it is drawn in.
 */
@PublicAPI
public class StyledText {
  /**
   * The only field that is not final; setText replaces it after construction.
   */
  private String m_text;

  private final IFont m_font;

  private final Locale m_locale;

  public StyledText(String text, IFont font, Locale locale) {
    m_text = text;
    m_font = font;
    m_locale = locale;
  }

  public String getText() {
    return m_text;
  }

  public void setText(String text) {
    m_text = text;
  }

  public IFont getFont() {
    return m_font;
  }

  public Locale getLocale() {
    return m_locale;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof StyledText)) {
      return false;
    }
    StyledText other = (StyledText) obj;
    return Objects.equals(m_text, other.m_text) && Objects.equals(m_font, other.m_font)
        && Objects.equals(m_locale, other.m_locale);
  }

  @Override
  public int hashCode() {
    // The hash includes the text, so setText changes the hash code. Change the text only while the
    // instance is not held in a hash-based set or map.
    return Objects.hash(m_text, m_font, m_locale);
  }

  @Override
  public String toString() {
    // Returns the text itself, which may be null.
    return m_text;
  }
}
