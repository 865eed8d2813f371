/*
 * Holds the sun shadow part of a hillshade: angle, elevation, intensity, saturation, shadow amount
 * and an enabled flag, each boxed and null until set. The enable accessors delegate to the enabled
 * ones, so both names share the single m_enabled field. Equality and hashing cover all six fields.
 */
package com.zalberio.midev.style;

import java.io.Serializable;
import java.util.Objects;

/**
 * @exclude The settings for the Hillshade rendering.
 */
public final class SunShadow implements Serializable {
  /**
   * Integer rather than int, so an unset angle stays null instead of zero; none of the numeric
   * setters checks a range.
   */
  private Integer m_angle;

  private Integer m_elevation;

  private Integer m_intensity;

  private Integer m_saturation;

  private Integer m_shadow;

  /**
   * Boolean with three states. isEnabled and isEnable return null when it is unset, so unboxing
   * the result directly throws NullPointerException.
   */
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

  public Integer getSaturation() {
    return m_saturation;
  }

  public void setSaturation(Integer saturation) {
    m_saturation = saturation;
  }

  public Integer getShadow() {
    return m_shadow;
  }

  public void setShadow(Integer shadow) {
    m_shadow = shadow;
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
    return isEnabled();
  }

  /**
   * The same flag as {@link #setEnabled(Boolean)}, under the name the style reader uses.
   */
  public void setEnable(Boolean enabled) {
    // Delegating keeps one field behind both setter names.
    setEnabled(enabled);
  }

  /**
   * Every field is compared with Objects.equals, so a null field equals only another null field.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    SunShadow sunShadow = (SunShadow) o;
    return Objects.equals(m_angle, sunShadow.m_angle)
            && Objects.equals(m_elevation, sunShadow.m_elevation)
            && Objects.equals(m_intensity, sunShadow.m_intensity)
            && Objects.equals(m_saturation, sunShadow.m_saturation)
            && Objects.equals(m_shadow, sunShadow.m_shadow)
            && Objects.equals(m_enabled, sunShadow.m_enabled);
  }

  @Override
  public int hashCode() {
    return Objects.hash(m_angle, m_elevation, m_intensity, m_saturation, m_shadow, m_enabled);
  }

  @Override
  public String toString() {
    return "SunShadow{" +
            "m_angle=" + m_angle +
            ", m_elevation=" + m_elevation +
            ", m_intensity=" + m_intensity +
            ", m_saturation=" + m_saturation +
            ", m_shadow=" + m_shadow +
            ", m_enabled=" + m_enabled +
            '}';
  }

}
