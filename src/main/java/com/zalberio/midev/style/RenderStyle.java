/*
 * Defines how grid values become colors. A render style type and a list of components are fixed at
 * construction. An alpha flag, an underview interpolation and hillshade settings are set later.
 * The component list is stored and returned by reference, not copied. Equality and hashing compare
 * all five fields, so changing a component inside the list changes this style's equality and hash
 * too.
 */
package com.zalberio.midev.style;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * @exclude Defines how color values are derived in singleband grid rendering.
 */
public final class RenderStyle implements Serializable {
  private final RenderStyleType m_type;

  /**
   * Final only as a reference: the list contents can still change through anyone holding it, and
   * the constructor accepts a null list.
   */
  private final List<Component> m_componentList;

  private Boolean m_enableAlpha;

  private UnderviewInterpolationType m_underviewInterpolation;

  private HillShade m_hillshade;

  public RenderStyle(RenderStyleType type, List<Component> components) {
    m_type = type;
    m_componentList = components;
  }

  public RenderStyleType getType() {
    return m_type;
  }

  public List<Component> getComponentList() {
    return m_componentList;
  }

  public Boolean isEnableAlpha() {
    return m_enableAlpha;
  }

  public void setEnableAlpha(Boolean enableAlpha) {
    m_enableAlpha = enableAlpha;
  }

  public UnderviewInterpolationType getUnderviewInterpolation() {
    return m_underviewInterpolation;
  }

  public void setUnderviewInterpolation(UnderviewInterpolationType underviewInterpolation) {
    m_underviewInterpolation = underviewInterpolation;
  }

  public HillShade getHillshade() {
    return m_hillshade;
  }

  public void setHillshade(HillShade hillshade) {
    m_hillshade = hillshade;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    RenderStyle that = (RenderStyle) o;
    // Enum fields are compared with ==, which treats two nulls as equal. The component list is
    // compared in order, so the same components in a different order are not equal.
    return m_type == that.m_type
            && Objects.equals(m_componentList, that.m_componentList)
            && Objects.equals(m_enableAlpha, that.m_enableAlpha)
            && m_underviewInterpolation == that.m_underviewInterpolation
            && Objects.equals(m_hillshade, that.m_hillshade);
  }

  @Override
  public int hashCode() {
    return Objects.hash(m_type, m_componentList, m_enableAlpha, m_underviewInterpolation, m_hillshade);
  }

  @Override
  public String toString() {
    return "RenderStyle{" +
            "m_type=" + m_type +
            ", m_componentList=" + m_componentList +
            ", m_enableAlpha=" + m_enableAlpha +
            ", m_underviewInterpolation=" + m_underviewInterpolation +
            ", m_hillshade=" + m_hillshade +
            '}';
  }
}
