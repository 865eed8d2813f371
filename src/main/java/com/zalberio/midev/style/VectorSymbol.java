/*
 * Describes a symbol drawn from an AWT shape at a given size, filled and stroked with an area
 * style. AbstractSymbol holds the rest of the symbol's state. The copy constructor copies the
 * shape into a new Path2D.Double, copies the area style with getCopy, and shares the size object.
 * equals compares the base state, the shape outline through shapeEquals, the size and the area
 * style. hashCode uses only the base hash, the size and the area style.
 */
package com.zalberio.midev.style;

import com.zalberio.midev.unit.PaperLength;
import com.zalberio.midev.util.PublicAPI;

import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.util.Arrays;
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
    // Path2D.Double copies the outline of any Shape, so changes to the source's shape do not reach
    // the copy.
    m_shape = symbol.m_shape == null ? null : new Path2D.Double(symbol.m_shape);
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
    return symbolEquals(other) && shapeEquals(m_shape, other.m_shape) && Objects.equals(m_size, other.m_size)
        && Objects.equals(m_areaStyle, other.m_areaStyle);
  }

  /**
   * AWT shapes do not compare their outlines, so two shapes are equal here when their paths have
   * the same segments with the same coordinates.
   */
  private static boolean shapeEquals(Shape a, Shape b) {
    if (a == b) {
      return true;
    }
    if (a == null || b == null) {
      return false;
    }
    // A null transform walks each path in its own coordinates.
    PathIterator i = a.getPathIterator(null);
    PathIterator j = b.getPathIterator(null);
    double[] ci = new double[6];
    double[] cj = new double[6];
    // Walks both paths in step. The first segment whose type or coordinates differ returns false.
    while (!i.isDone() && !j.isDone()) {
      int type = i.currentSegment(ci);
      if (type != j.currentSegment(cj) || !Arrays.equals(ci, cj)) {
        return false;
      }
      // currentSegment fills only the slots its segment type uses, two for a line and six for a
      // cubic. Clearing both arrays keeps leftovers from an earlier segment out of the next
      // comparison.
      Arrays.fill(ci, 0.0);
      Arrays.fill(cj, 0.0);
      i.next();
      j.next();
    }
    // If one path is longer, its iterator is not done and the result is false. For example, a
    // closed triangle does not match the same triangle without closePath. The winding rule must
    // also match.
    return i.isDone() && j.isDone() && i.getWindingRule() == j.getWindingRule();
  }

  @Override
  public int hashCode() {
    // The shape is left out. Equal symbols still get equal hash codes, but symbols that differ
    // only in shape share a hash code.
    return Objects.hash(symbolHashCode(), m_size, m_areaStyle);
  }
}
