/*
 * Describes a paint that repeats a point style over tiles of a given size. Both values are copied
 * when stored and copied again when returned, so callers never hold the internal instances.
 */
package com.zalberio.midev.style;

import com.zalberio.midev.util.PublicAPI;

import java.awt.Dimension;
import java.util.Objects;

/**
 * A paint made of a point style tiled over cells of a given size. Immutable: the point style is
 * copied in and out.
 */
@PublicAPI
public final class SymbolPaint implements IPaint {
  private static final long serialVersionUID = 1L;

  private final IPointStyle m_pointStyle;

  private final Dimension m_tileDimension;

  public SymbolPaint(IPointStyle pointStyle, Dimension tileDimension) {
    // A null point style or dimension is kept as null rather than copied.
    m_pointStyle = pointStyle == null ? null : pointStyle.getCopy();
    m_tileDimension = tileDimension == null ? null : new Dimension(tileDimension);
  }

  public IPointStyle getPointStyle() {
    // Each call returns a fresh copy, so changing the result leaves this paint unchanged.
    return m_pointStyle == null ? null : m_pointStyle.getCopy();
  }

  public Dimension getTileDimension() {
    return m_tileDimension == null ? null : new Dimension(m_tileDimension);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof SymbolPaint)) {
      return false;
    }
    SymbolPaint other = (SymbolPaint) obj;
    // Compares the internal instances directly, without making the copies the getters would.
    return Objects.equals(m_pointStyle, other.m_pointStyle) && Objects.equals(m_tileDimension, other.m_tileDimension);
  }

  @Override
  public int hashCode() {
    return Objects.hash(m_pointStyle, m_tileDimension);
  }
}
