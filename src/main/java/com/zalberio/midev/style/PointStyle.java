/*
 * Keeps a point style as an ArrayList of symbols, drawn in list order, plus a rotation, x and y
 * offsets and a background box held in fields beside the list. List operations come straight from
 * ArrayList. The private copy constructor backs getCopy and copies each symbol. equals and
 * hashCode combine the list comparison with the four extra fields.
 */
package com.zalberio.midev.style;

import com.zalberio.midev.unit.Angle;
import com.zalberio.midev.util.PublicAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

/**
 * A point style: an ordered list of symbols plus a rotation, an offset and a background box.
 */
@PublicAPI
public class PointStyle extends ArrayList<ISymbol> implements IPointStyle {
  private static final long serialVersionUID = 1L;

  private Angle m_rotation;

  /**
   * Null until setXOffset is called. The setter takes a primitive double, so once set the offset
   * cannot be put back to null.
   */
  private Double m_xOffset;

  private Double m_yOffset;

  private BoxBackground m_background;

  public PointStyle() {
  }

  public PointStyle(ISymbol[] symbols) {
    super(Arrays.asList(symbols));
  }

  /**
   * Copies the symbols deeply; the background box is immutable and shared.
   */
  private PointStyle(PointStyle style) {
    // Presizes the new list to the source's size, then adds the copies one by one. A null entry
    // stays null.
    super(style.size());
    for (ISymbol symbol : style) {
      add(symbol == null ? null : symbol.getCopy());
    }
    m_rotation = style.m_rotation;
    m_xOffset = style.m_xOffset;
    m_yOffset = style.m_yOffset;
    m_background = style.m_background;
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

  @Override
  public BoxBackground getBackground() {
    return m_background;
  }

  @Override
  public void setBackground(BoxBackground background) {
    m_background = background;
  }

  @Override
  public IPointStyle getCopy() {
    // The shared NONE instance returns itself rather than a copy.
    if (this == NONE) {
      return this;
    }
    return new PointStyle(this);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // super.equals compares the symbols in order, so two styles holding the same symbols in a
    // different order are unequal.
    if (!(obj instanceof PointStyle) || !super.equals(obj)) {
      return false;
    }
    PointStyle other = (PointStyle) obj;
    return Objects.equals(m_rotation, other.m_rotation) && Objects.equals(m_xOffset, other.m_xOffset)
        && Objects.equals(m_yOffset, other.m_yOffset) && Objects.equals(m_background, other.m_background);
  }

  @Override
  public int hashCode() {
    // Folds the list's hash in with the extra fields, matching what equals compares.
    return Objects.hash(super.hashCode(), m_rotation, m_xOffset, m_yOffset, m_background);
  }
}
