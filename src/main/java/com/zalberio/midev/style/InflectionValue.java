/*
 * Holds either a number or a string, tagged by a type. The unused side is filled with NaN or null,
 * so both getters always answer. Equality and hashing use the tag and both sides.
 */
package com.zalberio.midev.style;

import com.zalberio.midev.util.PublicAPI;

import java.io.Serializable;
import java.util.Objects;

/**
 * The value of a grid inflection: a number or a string. Immutable.
 */
@PublicAPI
public final class InflectionValue implements Serializable {
  private static final long serialVersionUID = 1L;

  public enum InflectionValueType {
    DOUBLE,
    STRING
  }

  private final InflectionValueType m_type;

  private final double m_double;

  private final String m_string;

  public InflectionValue(double value) {
    m_type = InflectionValueType.DOUBLE;
    m_double = value;
    m_string = null;
  }

  public InflectionValue(String value) {
    m_type = InflectionValueType.STRING;
    // NaN marks the absent number. Double.compare in equals treats NaN as equal to NaN, so two
    // string values still compare by their strings alone.
    m_double = Double.NaN;
    m_string = value;
  }

  public InflectionValueType getType() {
    return m_type;
  }

  /**
   * @return the numeric value; NaN for a string value.
   */
  public double getDouble() {
    return m_double;
  }

  /**
   * @return the string value; null for a numeric value.
   */
  public String getString() {
    return m_string;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof InflectionValue)) {
      return false;
    }
    InflectionValue other = (InflectionValue) obj;
    // Double.compare is used instead of == so that NaN equals NaN. It also tells 0.0 from -0.0, so
    // new InflectionValue(0.0) and new InflectionValue(-0.0) are unequal.
    return m_type == other.m_type && Double.compare(m_double, other.m_double) == 0
        && Objects.equals(m_string, other.m_string);
  }

  @Override
  public int hashCode() {
    // The double is boxed to a Double, whose hash agrees with the Double.compare equality above.
    return Objects.hash(m_type, m_double, m_string);
  }

  @Override
  public String toString() {
    // A numeric value prints through String.valueOf, so 2.5 gives "2.5". A string value is
    // returned as it is.
    return m_type == InflectionValueType.DOUBLE ? String.valueOf(m_double) : m_string;
  }
}
