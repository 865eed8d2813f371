/*
 * Stores an Envelope built from two corners and answers emptiness, containment and the
 * representative point (its centre) straight from it. Width and height are distances measured
 * along the bottom and left edges with MeasurementUtilities, in metres, for the computation type
 * asked for. Area and perimeter come from a five-point polygon built again on each call. A copy
 * into another system takes the envelope of the transformed rectangle, so it bounds the result
 * instead of reproducing it.
 */
package com.zalberio.midev.geometry.impl;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.geometry.IRectangle;
import com.zalberio.midev.geometry.MeasurementUtilities;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.unit.Area;
import com.zalberio.midev.unit.ComputationType;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;

/**
 * An axis-aligned rectangle given by its lower-left and upper-right corners.
 */
public class Rectangle extends ShapeGeometry implements IRectangle {

  /**
   * Handed out only as a copy from getEnvelope, so callers cannot change this rectangle through
   * it.
   */
  private final Envelope m_envelope;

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
    // The distance from the lower-left to the lower-right corner is measured in metres, not taken
    // as URX − LLX in coordinate units.
    double meters = MeasurementUtilities.distance(getCoordSys(), getLowerLeft(),
        new DirectPosition(m_envelope.getURX(), m_envelope.getLLY()), ct);
    return new Length(meters, LinearUnit.METER, ct);
  }

  /**
   * @return the length of the left edge.
   */
  public Length getHeight(ComputationType ct) {
    // Measured from the lower-left to the upper-left corner, in the same way as the width.
    double meters = MeasurementUtilities.distance(getCoordSys(), getLowerLeft(),
        new DirectPosition(m_envelope.getLLX(), m_envelope.getURY()), ct);
    return new Length(meters, LinearUnit.METER, ct);
  }

  /**
   * @return the rectangle as one polygon whose ring runs counter-clockwise from the lower-left
   *         corner.
   */
  public MultiPolygon asMultiPolygon() {
    // Capacity 5: four corners plus the first corner again to close the ring. The corners run
    // lower-left, lower-right, upper-right, upper-left.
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

  public boolean contains(DirectPosition dp) {
    // Whether edges count as inside is decided by Envelope.contains.
    return m_envelope.contains(dp);
  }

  public Area getArea(ComputationType ct) {
    // The polygon is built fresh for each area or perimeter call.
    return asMultiPolygon().getArea(ct);
  }

  public Length getPerimeter(ComputationType ct) {
    return asMultiPolygon().getPerimeter(ct);
  }

  /**
   * The centre is the representative point.
   */
  DirectPosition computeRepresentativePoint() {
    return m_envelope.getCenter();
  }

  public Rectangle getCopy() {
    // The envelope is rebuilt from the two corners with the same spatial info.
    return new Rectangle(getSpatialInfo(), getLowerLeft(), getUpperRight());
  }

  /**
   * @return the rectangle bounding this one in the other system.
   */
  public Rectangle getCopy(CoordSys csys) {
    SpatialInfo si = getSpatialInfo(csys);
    // The envelope is carried into the new system's spatial info, and its corners make the new
    // rectangle, which is axis-aligned in that system.
    Envelope env = m_envelope.getCopy(si);
    return new Rectangle(si, env.getLowerLeft(), env.getUpperRight());
  }
}
