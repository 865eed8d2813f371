package com.zalberio.midev.geometry.impl;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.geometry.IRectangle;
import com.zalberio.midev.geometry.InvalidGeometryOperationException;
import com.zalberio.midev.geometry.MeasurementUtilities;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.unit.Area;
import com.zalberio.midev.unit.ComputationType;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;

/**
 * An axis-aligned rectangle given by its lower-left and upper-right corners.
 */
public class Rectangle extends FeatureGeometry implements IRectangle {

  private final Envelope m_envelope;
  private DirectPosition m_representativePoint;

  public Rectangle(SpatialInfo si, DirectPosition lowerLeft, DirectPosition upperRight) {
    super(si);
    m_envelope = new Envelope(lowerLeft, upperRight, si);
  }

  public DirectPosition getLowerLeft() {
    return m_envelope.getLowerLeft();
  }

  public DirectPosition getUpperRight() {
    return m_envelope.getUpperRight();
  }

  /**
   * @return the length of the bottom edge.
   */
  public Length getWidth(ComputationType ct) {
    double meters = MeasurementUtilities.distance(getCoordSys(), getLowerLeft(),
        new DirectPosition(m_envelope.getURX(), m_envelope.getLLY()), ct);
    return new Length(meters, LinearUnit.METER, ct);
  }

  /**
   * @return the length of the left edge.
   */
  public Length getHeight(ComputationType ct) {
    double meters = MeasurementUtilities.distance(getCoordSys(), getLowerLeft(),
        new DirectPosition(m_envelope.getLLX(), m_envelope.getURY()), ct);
    return new Length(meters, LinearUnit.METER, ct);
  }

  /**
   * @return the rectangle as one polygon whose ring runs counter-clockwise from the lower-left
   *         corner.
   */
  public MultiPolygon asMultiPolygon() {
    DirectPositionArray dpa = new DirectPositionArray(5);
    dpa.add(m_envelope.getLLX(), m_envelope.getLLY());
    dpa.add(m_envelope.getURX(), m_envelope.getLLY());
    dpa.add(m_envelope.getURX(), m_envelope.getURY());
    dpa.add(m_envelope.getLLX(), m_envelope.getURY());
    dpa.add(m_envelope.getLLX(), m_envelope.getLLY());
    return new MultiPolygon(getSpatialInfo(), new LineString(getSpatialInfo(), dpa));
  }

  public GeometryType getType() {
    return GeometryType.RECTANGLE;
  }

  public int getDimension() {
    return 2;
  }

  public boolean isEmpty() {
    return m_envelope.isEmpty();
  }

  public Envelope getEnvelope() {
    return m_envelope.getCopy();
  }

  public boolean zSet() {
    return false;
  }

  public boolean zAllSet() {
    return false;
  }

  public boolean mSet() {
    return false;
  }

  public boolean mAllSet() {
    return false;
  }

  public boolean contains(DirectPosition dp) {
    return m_envelope.contains(dp);
  }

  public Area getArea(ComputationType ct) {
    return asMultiPolygon().getArea(ct);
  }

  public Length getPerimeter(ComputationType ct) {
    return asMultiPolygon().getPerimeter(ct);
  }

  public DirectPosition getRepresentativePoint() {
    if (m_representativePoint == null) {
      initializeRepresentativePoint();
    }
    return m_representativePoint.getCopy();
  }

  public void setRepresentativePoint(DirectPosition dp) {
    if (!contains(dp))
      throw new InvalidGeometryOperationException("The direct position (" + dp + ") is not contained by this geometry");
    m_representativePoint = dp.getCopy();
  }

  /**
   * The centre becomes the representative point.
   */
  public void initializeRepresentativePoint() {
    m_representativePoint = m_envelope.getCenter();
  }

  public Rectangle getCopy() {
    Rectangle r = new Rectangle(getSpatialInfo(), getLowerLeft(), getUpperRight());
    r.m_representativePoint = m_representativePoint == null ? null : m_representativePoint.getCopy();
    return r;
  }

  /**
   * @return the rectangle bounding this one in the other system.
   */
  public Rectangle getCopy(CoordSys csys) {
    SpatialInfo si = getSpatialInfo(csys);
    Envelope env = m_envelope.getCopy(si);
    return new Rectangle(si, env.getLowerLeft(), env.getUpperRight());
  }
}
