/*
 * Base for symbols that keeps the rotation and the x and y offsets. It gives subclasses a copy
 * constructor, plus equality and hash helpers over these three values for them to fold into their
 * own equals and hashCode.
 */
package com.zalberio.midev.style;

import com.zalberio.midev.unit.Angle;

import java.util.Objects;

/**
 * Holds the rotation and offsets shared by every kind of symbol.
 */
abstract class AbstractSymbol implements ISymbol {
  private static final long serialVersionUID = 1L;

  private Angle m_rotation;

  /**
   * Null until setXOffset is called; the setter takes a primitive, so once set the offset can't be
   * put back to null.
   */
  private Double m_xOffset;

  private Double m_yOffset;

  AbstractSymbol() {
  }

  /**
   * Shares the rotation instance rather than copying it.
   */
  AbstractSymbol(AbstractSymbol symbol) {
    m_rotation = symbol.m_rotation;
    m_xOffset = symbol.m_xOffset;
    m_yOffset = symbol.m_yOffset;
  }

  @Override
  public Angle getRotation() {
    return m_rotation;
  }

  @Override
  public void setRotation(Angle rotation) {
    m_rotation = rotation;
  }

  @Override
  public Double getXOffset() {
    return m_xOffset;
  }

  @Override
  public void setXOffset(double xOffset) {
    m_xOffset = xOffset;
  }

  @Override
  public Double getYOffset() {
    return m_yOffset;
  }

  @Override
  public void setYOffset(double yOffset) {
    m_yOffset = yOffset;
  }

  boolean symbolEquals(AbstractSymbol other) {
    return Objects.equals(m_rotation, other.m_rotation) && Objects.equals(m_xOffset, other.m_xOffset)
        && Objects.equals(m_yOffset, other.m_yOffset);
  }

  int symbolHashCode() {
    return Objects.hash(m_rotation, m_xOffset, m_yOffset);
  }
}
