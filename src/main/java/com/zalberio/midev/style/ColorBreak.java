package com.zalberio.midev.style;

import java.awt.Color;
import java.io.Serializable;
import java.util.Objects;

/**
 * @exclude Defines the colors for specified breakpoints.
 */
public final class ColorBreak implements Serializable {
  /**
   * The color may be null; equals and hashCode both accept a null color.
   */
  private final Color m_color;
  private final double m_value;

  /**
   * Creates a color break.
   *
   * @param value Value result in a break in color.
   * @param color Color to be applied for the break specified by the value.
   */
  public ColorBreak(double value, Color color) {
    m_value = value;
    m_color = color;


  }

  /**
   *
   * @return returns the color for specified breakpoints.
   */
  public Color getColor() {
    return m_color;
  }


  /**
   * @return returns the value for specified breakpoints.
   */
  public double getValue() {
    return m_value;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    ColorBreak that = (ColorBreak) o;
    // Values are compared with Double.compare, so NaN equals NaN and 0.0 differs from -0.0, which
    // stays consistent with the hash taken from the boxed double.
    return Double.compare(that.m_value, m_value) == 0 && Objects.equals(m_color, that.m_color);
  }

  @Override
  public int hashCode() {
    // Must hash the same fields that equals compares, so breaks that are equal also land in the
    // same hash bucket.
    return Objects.hash(m_color, m_value);
  }

  @Override
  public String toString() {
    return "ColorBreak{" +
            "m_color=" + m_color +
            ", m_value=" + m_value +
            '}';
  }
}
