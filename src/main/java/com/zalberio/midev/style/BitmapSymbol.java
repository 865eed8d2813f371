/*
 * Mutable image symbol: an image URI, a height with its paper unit and an optional color
 * adjustment set, on top of the rotation and offsets of AbstractSymbol. getCopy goes through the
 * private copy constructor, which copies the adjustment set and shares the other values. equals
 * and hashCode fold in the inherited symbol helpers.
 */
package com.zalberio.midev.style;

import com.zalberio.midev.unit.PaperUnit;
import com.zalberio.midev.util.PublicAPI;

import java.net.URI;
import java.util.Objects;

/**
 * A symbol drawn as an image, optionally recoloured by a color adjustment set.
 */
@PublicAPI
public class BitmapSymbol extends AbstractSymbol implements IBitmapSymbol {
  private static final long serialVersionUID = 1L;

  private URI m_uri;

  private Length m_height;

  private PaperUnit m_unit;

  private ColorAdjustmentSet m_colorAdjustments;

  public BitmapSymbol() {
  }

  private BitmapSymbol(BitmapSymbol symbol) {
    super(symbol);
    m_uri = symbol.m_uri;
    m_height = symbol.m_height;
    m_unit = symbol.m_unit;
    // The adjustment set can be changed through add and its setters, so the copy gets its own set;
    // edits to one symbol's adjustments then don't show on the other.
    m_colorAdjustments = symbol.m_colorAdjustments == null ? null : symbol.m_colorAdjustments.getCopy();
  }

  @Override
  public URI getURI() {
    return m_uri;
  }

  @Override
  public void setURI(URI uri) {
    m_uri = uri;
  }

  @Override
  public Length getHeight() {
    return m_height;
  }

  @Override
  public void setHeight(Length height) {
    m_height = height;
  }

  @Override
  public void setHeight(double height) {
    // Wraps the number in a new Length; the unit stays whatever setUnit stored.
    m_height = new Length(height);
  }

  @Override
  public PaperUnit getUnit() {
    return m_unit;
  }

  @Override
  public void setUnit(PaperUnit unit) {
    m_unit = unit;
  }

  @Override
  public ColorAdjustmentSet getColorAdjustments() {
    return m_colorAdjustments;
  }

  @Override
  public void setColorAdjustments(ColorAdjustmentSet colorAdjustments) {
    m_colorAdjustments = colorAdjustments;
  }

  @Override
  public IBitmapSymbol getCopy() {
    if (this == NONE) {
      return this;
    }
    return new BitmapSymbol(this);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof BitmapSymbol)) {
      return false;
    }
    BitmapSymbol other = (BitmapSymbol) obj;
    // Rotation and offsets are checked first by symbolEquals; the unit is compared by identity.
    return symbolEquals(other) && Objects.equals(m_uri, other.m_uri) && Objects.equals(m_height, other.m_height)
        && m_unit == other.m_unit && Objects.equals(m_colorAdjustments, other.m_colorAdjustments);
  }

  @Override
  public int hashCode() {
    return Objects.hash(symbolHashCode(), m_uri, m_height, m_unit, m_colorAdjustments);
  }
}
