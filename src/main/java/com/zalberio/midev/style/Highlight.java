/*
 * Holds the highlight settings of a hillshade: angle, elevation, intensity and an enabled flag,
 * all boxed and null until set. The enable accessors delegate to the enabled ones, so both names
 * read and write the single m_enabled field. Equality and hashing compare all four fields.
 */
package com.zalberio.midev.style;

import java.io.Serializable;
import java.util.Objects;

/**
 * @exclude Hillshade highlight setting.
 */
public final class Highlight implements Serializable {
  /**
   * Integer rather than int, so an unset angle stays null instead of zero; none of the numeric
   * setters checks a range.
   */
  private Integer m_angle;

  private Integer m_elevation;

  private Integer m_intensity;

  private Boolean m_enabled;

  public Integer getAngle() {
    return m_angle;
  }

  public void setAngle(Integer angle) {
    m_angle = angle;
  }

  public Integer getElevation() {
    return m_elevation;
  }

  public void setElevation(Integer elevation) {
    m_elevation = elevation;
  }

  public Integer getIntensity() {
    return m_intensity;
  }

  public void setIntensity(Integer intensity) {
    m_intensity = intensity;
  }

  public Boolean isEnabled() {
    return m_enabled;
  }

  public void setEnabled(Boolean enabled) {
    m_enabled = enabled;
  }

  /**
   * The same flag as {@link #isEnabled()}, under the name the style reader and MRR utilities use.
   */
  public Boolean isEnable() {
    // Delegating rather than reading m_enabled directly keeps the alias in step with isEnabled.
    return isEnabled();
  }

  /**
   * The same flag as {@link #setEnabled(Boolean)}, under the name the style reader uses.
   */
  public void setEnable(Boolean enabled) {
    setEnabled(enabled);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    Highlight highlight = (Highlight) o;
    return Objects.equals(m_angle, highlight.m_angle)
            && Objects.equals(m_elevation, highlight.m_elevation)
            && Objects.equals(m_intensity, highlight.m_intensity)
            && Objects.equals(m_enabled, highlight.m_enabled);
  }

  /**
   * Hashes the same four fields that equals compares, so equal highlights share a hash code;
   * changing any field changes the hash.
   */
  @Override
  public int hashCode() {
    return Objects.hash(m_angle, m_elevation, m_intensity, m_enabled);
  }

  @Override
  public String toString() {
    return "Highlight{" +
            "m_angle=" + m_angle +
            ", m_elevation=" + m_elevation +
            ", m_intensity=" + m_intensity +
            ", m_enabled=" + m_enabled +
            '}';
  }
}
