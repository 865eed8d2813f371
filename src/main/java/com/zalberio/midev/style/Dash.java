package com.zalberio.midev.style;

import com.zalberio.midev.unit.PaperUnit;
import com.zalberio.midev.util.PublicAPI;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

/**
 * A dash pattern: alternating dash and gap lengths, a start offset and their unit. Immutable.
 */
@PublicAPI
public final class Dash implements Serializable {
  private static final long serialVersionUID = 1L;

  /**
   * A solid line; compared by identity.
   */
  public static final Dash NONE = new Dash(new float[0], 0, PaperUnit.PIXEL);

  /**
   * Other empty dashes equal NONE by equals but are different objects.
   */
  private final float[] m_dashes;

  private final float m_dashOffset;

  private final PaperUnit m_unit;

  public Dash(float[] dashes, float dashOffset, PaperUnit unit) {
    // Cloned so the caller's array can change afterwards without altering this dash. A null array
    // throws NullPointerException.
    m_dashes = dashes.clone();
    m_dashOffset = dashOffset;
    m_unit = unit;
  }

  /**
   * Reads a dash array written as lengths separated by blanks or commas, such as "4 2" or
   * "4,2"; the lengths are in pixels, as the style writer writes them.
   *
   * @throws NumberFormatException when a length is not a number
   */
  public static Dash parse(String dashArray, float dashOffset) {
    // Trimming first stops leading blanks from producing an empty first part, so " 4, 2" gives 4
    // and 2. A blank string splits into one empty part and throws NumberFormatException.
    String[] parts = dashArray.trim().split("[\\s,]+");
    float[] dashes = new float[parts.length];
    for (int i = 0; i < parts.length; i++) {
      dashes[i] = Float.parseFloat(parts[i]);
    }
    return new Dash(dashes, dashOffset, PaperUnit.PIXEL);
  }

  /**
   * @return a copy of the dash and gap lengths.
   */
  public float[] getDashes() {
    return m_dashes.clone();
  }

  public float getDashOffset() {
    return m_dashOffset;
  }

  public PaperUnit getUnit() {
    return m_unit;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof Dash)) {
      return false;
    }
    Dash other = (Dash) obj;
    // Float.compare treats NaN as equal to itself and 0.0 as unequal to -0.0, matching the boxed
    // Float in hashCode.
    return Arrays.equals(m_dashes, other.m_dashes) && Float.compare(m_dashOffset, other.m_dashOffset) == 0
        && m_unit == other.m_unit;
  }

  @Override
  public int hashCode() {
    return Objects.hash(Arrays.hashCode(m_dashes), m_dashOffset, m_unit);
  }
}
