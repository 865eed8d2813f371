/*
 * Describes how grid values are transformed before coloring. The name and transform type are fixed
 * at construction. Range type, minimum, maximum, the clip and interpolate flags and the list of
 * color breaks are optional, set through setters and null until then, so readers must check before
 * unboxing. Equality and hashing compare all eight fields, and the color break list is compared
 * element by element in order.
 */
package com.zalberio.midev.style;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * @exclude Data transforms used in singleband grid rendering.
 */
public final class DataTransform implements Serializable {
  private final String m_name;

  private final DataTransformType m_type;

  private RangeType m_rangeType;

  /**
   * Boxed so an unset minimum is null rather than zero; no setter checks it against m_rangeMax.
   */
  private Double m_rangeMin;

  private Double m_rangeMax;

  private Boolean m_clipToRange;

  private Boolean m_interpolate;

  /**
   * The setter stores the caller's list reference and the getter returns that same reference, so
   * later changes to the list show through this object and alter its equals and hashCode results.
   */
  private List<ColorBreak> m_colorBreaksList;

  public DataTransform(String name, DataTransformType type) {
    m_name = name;
    m_type = type;
  }

  public String getName() {
    return m_name;
  }

  public DataTransformType getType() {
    return m_type;
  }

  public RangeType getRangeType() {
    return m_rangeType;
  }

  public void setRangeType(RangeType rangeType) {
    m_rangeType = rangeType;
  }

  public Double getRangeMin() {
    return m_rangeMin;
  }

  public void setRangeMin(Double rangeMin) {
    m_rangeMin = rangeMin;
  }

  public Double getRangeMax() {
    return m_rangeMax;
  }

  public void setRangeMax(Double rangeMax) {
    m_rangeMax = rangeMax;
  }

  public Boolean isClipToRange() {
    return m_clipToRange;
  }

  public void setClipToRange(Boolean clipToRange) {
    m_clipToRange = clipToRange;
  }

  public Boolean isInterpolate() {
    return m_interpolate;
  }

  public void setInterpolate(Boolean interpolate) {
    m_interpolate = interpolate;
  }

  public List<ColorBreak> getColorBreaksList() {
    return m_colorBreaksList;
  }

  public void setColorBreaksList(List<ColorBreak> colorBreaksList) {
    m_colorBreaksList = colorBreaksList;
  }

  /**
   * m_type and m_rangeType are enums, so == compares them exactly and also treats two nulls as
   * equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    DataTransform that = (DataTransform) o;
    return Objects.equals(m_name, that.m_name)
            && m_type == that.m_type
            && m_rangeType == that.m_rangeType
            && Objects.equals(m_rangeMin, that.m_rangeMin)
            && Objects.equals(m_rangeMax, that.m_rangeMax)
            && Objects.equals(m_clipToRange, that.m_clipToRange)
            && Objects.equals(m_interpolate, that.m_interpolate)
            && Objects.equals(m_colorBreaksList, that.m_colorBreaksList);
  }

  @Override
  public int hashCode() {
    return Objects.hash(m_name, m_type, m_rangeType, m_rangeMin, m_rangeMax, m_clipToRange, m_interpolate, m_colorBreaksList);
  }

  @Override
  public String toString() {
    return "DataTransform{" +
            "m_name='" + m_name + '\'' +
            ", m_type=" + m_type +
            ", m_rangeType=" + m_rangeType +
            ", m_rangeMin=" + m_rangeMin +
            ", m_rangeMax=" + m_rangeMax +
            ", m_clipToRange=" + m_clipToRange +
            ", m_interpolate=" + m_interpolate +
            ", m_colorBreaksList=" + m_colorBreaksList +
            '}';
  }
}
