/*
 * Mutable area style that pairs a border line style with an interior; either may be null. getCopy
 * builds a new AreaStyle from copies of both parts, and equals and hashCode compare the same two
 * fields, treating two nulls as equal.
 */
package com.zalberio.midev.style;

import com.zalberio.midev.util.PublicAPI;

import java.util.Objects;

/**
 * An area style: a border line style and an interior.
 */
@PublicAPI
public class AreaStyle implements IAreaStyle {
  private static final long serialVersionUID = 1L;

  private ILineStyle m_border;

  private IInterior m_interior;

  public AreaStyle() {
  }

  public AreaStyle(ILineStyle border, IInterior interior) {
    m_border = border;
    m_interior = interior;
  }

  @Override
  public ILineStyle getBorder() {
    return m_border;
  }

  @Override
  public void setBorder(ILineStyle border) {
    m_border = border;
  }

  @Override
  public IInterior getInterior() {
    return m_interior;
  }

  @Override
  public void setInterior(IInterior interior) {
    m_interior = interior;
  }

  /**
   * Copies the border and interior deeply; NONE parts stay the shared sentinels.
   */
  @Override
  public IAreaStyle getCopy() {
    // The NONE sentinel is handed back itself, so identity checks against it still hold on copies.
    if (this == NONE) {
      return this;
    }
    return new AreaStyle(m_border == null ? null : m_border.getCopy(), m_interior == null ? null : m_interior.getCopy());
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof AreaStyle)) {
      return false;
    }
    AreaStyle other = (AreaStyle) obj;
    // Any AreaStyle subclass passes the instanceof check, so only the two parts decide equality.
    return Objects.equals(m_border, other.m_border) && Objects.equals(m_interior, other.m_interior);
  }

  @Override
  public int hashCode() {
    return Objects.hash(m_border, m_interior);
  }
}
