/*
 * Pairs a Rectangle with two corner radii given as paper lengths. Every geometric answer, from
 * envelope and polygon to containment, area, perimeter and representative point, is passed to the
 * rectangle, and the radii are only carried along. The public constructor builds the rectangle
 * from two corners. The private one lets the copy methods wrap a copied or transformed rectangle
 * while passing on the same radius objects.
 */
package com.zalberio.midev.geometry.impl;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.geometry.ILegacyRoundedRectangle;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.unit.Area;
import com.zalberio.midev.unit.ComputationType;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.PaperLength;

/**
 * A rectangle drawn with rounded corners. The corner radii are paper lengths, which have no size
 * on the ground without a map scale, so the geometry (area, polygon, containment) is that of the
 * rectangle.
 */
public class LegacyRoundedRectangle extends ShapeGeometry implements ILegacyRoundedRectangle {

  private final Rectangle m_rectangle;
  /**
   * Horizontal corner radius on paper. No method here uses it in a computation.
   */
  private final PaperLength m_xRadius;
  private final PaperLength m_yRadius;

  public LegacyRoundedRectangle(SpatialInfo si, DirectPosition lowerLeft, DirectPosition upperRight, PaperLength xRadius,
      PaperLength yRadius) {
    // The rectangle is built with the spatial info given, and the private constructor then takes
    // that info back from it, so both always agree.
    this(new Rectangle(si, lowerLeft, upperRight), xRadius, yRadius);
  }

  private LegacyRoundedRectangle(Rectangle rectangle, PaperLength xRadius, PaperLength yRadius) {
    super(rectangle.getSpatialInfo());
    m_rectangle = rectangle;
    m_xRadius = xRadius;
    m_yRadius = yRadius;
  }

  public Rectangle getRectangle() {
    return m_rectangle;
  }

  public PaperLength getXRadius() {
    return m_xRadius;
  }

  public PaperLength getYRadius() {
    return m_yRadius;
  }

  public MultiPolygon asMultiPolygon() {
    // The rounded corners are not in the polygon: its four corners are square.
    return m_rectangle.asMultiPolygon();
  }

  public GeometryType getType() {
    return GeometryType.ROUNDED_RECTANGLE;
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
    // The rounded corners are ignored, so a position in a corner that the drawn arc cuts off still
    // tests as contained.
    return m_rectangle.contains(dp);
  }

  public Area getArea(ComputationType ct) {
    return m_rectangle.getArea(ct);
  }

  public Length getPerimeter(ComputationType ct) {
    return m_rectangle.getPerimeter(ct);
  }

  DirectPosition computeRepresentativePoint() {
    return m_rectangle.getRepresentativePoint();
  }

  public LegacyRoundedRectangle getCopy() {
    // The same radius references go to the copy. Only the rectangle is copied.
    return new LegacyRoundedRectangle(m_rectangle.getCopy(), m_xRadius, m_yRadius);
  }

  public LegacyRoundedRectangle getCopy(CoordSys csys) {
    // The radii stay unchanged because a paper length has no ground size that a change of
    // coordinate system could alter. Only the rectangle is transformed.
    return new LegacyRoundedRectangle(m_rectangle.getCopy(csys), m_xRadius, m_yRadius);
  }
}
