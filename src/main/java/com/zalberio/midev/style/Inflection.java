/*
 * Pairs a ramp value with its color and an optional name. All three fields are final and set only
 * in the constructors. Equality and hashing compare all three, and each may be null.
 */
package com.zalberio.midev.style;

import com.zalberio.midev.util.PublicAPI;

import java.awt.Color;
import java.io.Serializable;
import java.util.Objects;

/**
 * One step of a grid color ramp: a value, its color and an optional name. Immutable.
 */
@PublicAPI
public final class Inflection implements Serializable {
  private static final long serialVersionUID = 1L;

  private final InflectionValue m_value;

  private final Color m_color;

  private final String m_name;

  public Inflection(InflectionValue value, Color color) {
    // The short form leaves the name null.
    this(value, color, null);
  }

  public Inflection(InflectionValue value, Color color, String name) {
    m_value = value;
    m_color = color;
    m_name = name;
  }

  public InflectionValue getValue() {
    return m_value;
  }

  public Color getColor() {
    return m_color;
  }

  public String getName() {
    return m_name;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof Inflection)) {
      return false;
    }
    Inflection other = (Inflection) obj;
    // The name takes part in equality, so two steps with the same value and color but different
    // names are unequal.
    return Objects.equals(m_value, other.m_value) && Objects.equals(m_color, other.m_color)
        && Objects.equals(m_name, other.m_name);
  }

  @Override
  public int hashCode() {
    return Objects.hash(m_value, m_color, m_name);
  }
}
