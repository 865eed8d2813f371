package com.zalberio.midev.style;

import com.zalberio.midev.util.PublicAPI;

import java.awt.Color;
import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The color adjustments of an image: a map from source colors to adjustments, plus an optional
 * "non-white" color (with its opacity) that every color other than white becomes unless the map
 * names it.
 */
@PublicAPI
public class ColorAdjustmentSet implements Iterable<Map.Entry<Color, ColorAdjustment>>, Serializable {
  private static final long serialVersionUID = 1L;

  /**
   * Kept in insertion order so that writing a set keeps the order it was read in.
   */
  private final Map<Color, ColorAdjustment> m_adjustments = new LinkedHashMap<>();

  private Color m_nonWhite;

  private Number m_opacity;

  public ColorAdjustmentSet() {
  }

  public void add(Color sourceColor, ColorAdjustment adjustment) {
    // Adding a color again replaces its adjustment and keeps its first position in the order. A
    // null adjustment is stored, but get then treats the color as unnamed.
    m_adjustments.put(sourceColor, adjustment);
  }

  /**
   * Returns the adjustment for a source color: the one added for it, else the non-white
   * adjustment when the color is not white, else null.
   */
  public ColorAdjustment get(Color sourceColor) {
    ColorAdjustment adjustment = m_adjustments.get(sourceColor);
    // Forcing the alpha bits to 0xFF makes white match at any opacity. For example, a translucent
    // white 0x80FFFFFF becomes 0xFFFFFFFF, which equals Color.WHITE.getRGB(). A null color never
    // gets the non-white fallback.
    if (adjustment == null && sourceColor != null && (sourceColor.getRGB() | 0xFF000000) != Color.WHITE.getRGB()) {
      adjustment = getNonWhiteAdjustment();
    }
    return adjustment;
  }

  /**
   * @return the source colors that were added.
   */
  public Set<Color> keySet() {
    return m_adjustments.keySet();
  }

  @Override
  public Iterator<Map.Entry<Color, ColorAdjustment>> iterator() {
    return m_adjustments.entrySet().iterator();
  }

  public Color getNonWhite() {
    return m_nonWhite;
  }

  public void setNonWhite(Color nonWhite) {
    m_nonWhite = nonWhite;
  }

  /**
   * @return the opacity of the non-white adjustment.
   */
  public Number getOpacity() {
    return m_opacity;
  }

  public void setOpacity(Number opacity) {
    m_opacity = opacity;
  }

  /**
   * @return the adjustment every non-white color gets, or null when no non-white color is set.
   */
  public ColorAdjustment getNonWhiteAdjustment() {
    // Built anew on each call from the current color and opacity. An opacity set without a color
    // yields null.
    return m_nonWhite == null ? null : new ColorAdjustment(m_nonWhite, m_opacity);
  }

  public ColorAdjustmentSet getCopy() {
    ColorAdjustmentSet copy = new ColorAdjustmentSet();
    // Color and ColorAdjustment are immutable, so sharing the entries gives an independent copy.
    copy.m_adjustments.putAll(m_adjustments);
    copy.m_nonWhite = m_nonWhite;
    copy.m_opacity = m_opacity;
    return copy;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof ColorAdjustmentSet)) {
      return false;
    }
    ColorAdjustmentSet other = (ColorAdjustmentSet) obj;
    // Map equality ignores insertion order, so sets with the same entries added in a different
    // order are equal.
    return m_adjustments.equals(other.m_adjustments) && Objects.equals(m_nonWhite, other.m_nonWhite)
        && Objects.equals(StyleUtilities.opacityValue(m_opacity), StyleUtilities.opacityValue(other.m_opacity));
  }

  @Override
  public int hashCode() {
    return Objects.hash(m_adjustments, m_nonWhite, StyleUtilities.opacityValue(m_opacity));
  }
}
