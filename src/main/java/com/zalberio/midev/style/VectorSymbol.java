package com.zalberio.midev.style;

import com.zalberio.midev.unit.PaperLength;
import com.zalberio.midev.util.PublicAPI;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.util.Objects;

/**
 * A symbol drawn as a shape, filled and stroked with an area style.
 */
@PublicAPI
public class VectorSymbol extends AbstractSymbol implements IVectorSymbol {
  private static final long serialVersionUID = 1L;

  /**
   * AWT shapes are not serializable; the shape is dropped when the symbol is serialized.
   */
  private transient Shape m_shape;

  private PaperLength m_size;

  private IAreaStyle m_areaStyle;

  public VectorSymbol() {
  }

  private VectorSymbol(VectorSymbol symbol) {
    super(symbol);
    m_shape = symbol.m_shape == null ? null : new GeneralPath(symbol.m_shape);
    m_size = symbol.m_size;
    m_areaStyle = symbol.m_areaStyle == null ? null : symbol.m_areaStyle.getCopy();
  }

  @Override
  public Shape getShape() {
    return m_shape;
  }

  @Override
  public void setShape(Shape shape) {
    m_shape = shape;
  }

  @Override
  public PaperLength getSize() {
    return m_size;
  }

  @Override
  public void setSize(PaperLength size) {
    m_size = size;
  }

  @Override
  public IAreaStyle getAreaStyle() {
    return m_areaStyle;
  }

  @Override
  public void setAreaStyle(IAreaStyle areaStyle) {
    m_areaStyle = areaStyle;
  }

  @Override
  public IVectorSymbol getCopy() {
    if (this == NONE) {
      return this;
    }
    return new VectorSymbol(this);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof VectorSymbol)) {
      return false;
    }
    VectorSymbol other = (VectorSymbol) obj;
    return symbolEquals(other) && Objects.equals(m_shape, other.m_shape) && Objects.equals(m_size, other.m_size)
        && Objects.equals(m_areaStyle, other.m_areaStyle);
  }

  @Override
  public int hashCode() {
    return Objects.hash(symbolHashCode(), m_size, m_areaStyle);
  }
}
