/*
 * Keeps a Rectangle whose envelope bounds the ellipse. The envelope, emptiness and representative
 * point come straight from that rectangle. Containment, area and perimeter are computed on a
 * polygon that asMultiPolygon builds again on every call, from DEFAULT_POINT_COUNT samples unless
 * a count is given. Both copy methods wrap a copy of the rectangle, so a copy into another system
 * uses the rectangle's transformed bounds.
 */
package com.zalberio.midev.geometry.impl;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.geometry.ILegacyEllipse;
import com.zalberio.midev.unit.Area;
import com.zalberio.midev.unit.ComputationType;
import com.zalberio.midev.unit.Length;

/**
 * An ellipse inscribed in a rectangle; measured and tested through its polygon.
 */
public class LegacyEllipse extends ShapeGeometry implements ILegacyEllipse {

  /**
   * Samples taken around the curve when no count is given. More samples bring the polygon closer
   * to the ellipse, but every contains, area and perimeter call pays for them again, because the
   * polygon is not cached.
   */
  static final int DEFAULT_POINT_COUNT = 96;

  private final Rectangle m_rectangle;

  public LegacyEllipse(Rectangle rectangle) {
    super(rectangle.getSpatialInfo());
    m_rectangle = rectangle;
  }

  public Rectangle getRectangle() {
    return m_rectangle;
  }

  public MultiPolygon asMultiPolygon() {
    return asMultiPolygon(DEFAULT_POINT_COUNT);
  }

  /**
   * @return the ellipse as a polygon of numPoints points (plus the closing one), counter-clockwise
   *         from the east end of the ellipse.
   */
  public MultiPolygon asMultiPolygon(int numPoints) {
    // One full turn, from 0 to 2π, is sampled inside the rectangle's envelope, starting at the
    // east end.
    DirectPositionArray dpa = LegacyArc.ellipsePoints(m_rectangle.getEnvelope(), 0, 2 * Math.PI, numPoints);
    // The closing slot gets an exact copy of the first point, so the ring closes on identical
    // coordinates instead of depending on the cos and sin of 2π landing back on the start.
    dpa.set(numPoints, dpa.getDirectPosition(0, new DirectPosition()));
    return new MultiPolygon(getSpatialInfo(), new LineString(getSpatialInfo(), dpa));
  }

  public GeometryType getType() {
    return GeometryType.ELLIPSE;
  }

  public int getDimension() {
    return 2;
  }

  public boolean isEmpty() {
    return m_rectangle.isEmpty();
  }

  public Envelope getEnvelope() {
    return m_rectangle.getEnvelope();
  }

  public boolean contains(DirectPosition dp) {
    // The answer is the sampled polygon's, so close to the curve it can differ from the true
    // ellipse.
    return asMultiPolygon().contains(dp);
  }

  public Area getArea(ComputationType ct) {
    return asMultiPolygon().getArea(ct);
  }

  public Length getPerimeter(ComputationType ct) {
    return asMultiPolygon().getPerimeter(ct);
  }

  DirectPosition computeRepresentativePoint() {
    // The envelope's centre is the centre of the ellipse, which lies inside any non-empty ellipse.
    return m_rectangle.getEnvelope().getCenter();
  }

  public LegacyEllipse getCopy() {
    return new LegacyEllipse(m_rectangle.getCopy());
  }

  public LegacyEllipse getCopy(CoordSys csys) {
    return new LegacyEllipse(m_rectangle.getCopy(csys));
  }
}
