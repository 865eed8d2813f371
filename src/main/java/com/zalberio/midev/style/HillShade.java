/*
 * Groups the sun shadow and highlight settings of a hillshade; either part stays null until its
 * setter is called.
 */
package com.zalberio.midev.style;

import java.io.Serializable;
import java.util.Objects;

/**
 * @exclude Hillshade settings
 */
public final class HillShade implements Serializable {
  private SunShadow m_sunShadow;

  private Highlight m_highlight;

  public SunShadow getSunShadow() {
    return m_sunShadow;
  }

  public void setSunShadow(SunShadow sunShadow) {
    m_sunShadow = sunShadow;
  }

  public Highlight getHighlight() {
    return m_highlight;
  }

  public void setHighlight(Highlight highlight) {
    m_highlight = highlight;
  }

  /**
   * Compares the two parts with their own equals. Two hillshades are equal when both shadows and
   * both highlights match field by field, or are both null.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    HillShade hillShade = (HillShade) o;
    return Objects.equals(m_sunShadow, hillShade.m_sunShadow)
            && Objects.equals(m_highlight, hillShade.m_highlight);
  }

  @Override
  public int hashCode() {
    return Objects.hash(m_sunShadow, m_highlight);
  }

  @Override
  public String toString() {
    return "HillShade{" +
            "m_sunShadow=" + m_sunShadow +
            ", m_highlight=" + m_highlight +
            '}';
  }
}
