/*
 * Describes an elliptical arc by its bounding rectangle and two angles, and answers geometry
 * questions by sampling it into a polyline. asMultiCurve normalises the sweep and ellipsePoints
 * samples the points. The envelope, containment and representative point are all taken from that
 * sampled line, which is rebuilt on each call. Area and perimeter are zero since the arc is
 * one-dimensional.
 */
package com.zalberio.midev.geometry.impl;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.geometry.ILegacyArc;
import com.zalberio.midev.unit.Angle;
import com.zalberio.midev.unit.AngularUnit;
import com.zalberio.midev.unit.Area;
import com.zalberio.midev.unit.AreaUnit;
import com.zalberio.midev.unit.ComputationType;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;

/**
 * A part of the ellipse inscribed in a rectangle, running counter-clockwise from the start angle to
 * the end angle (angles measured from the east).
 */
public class LegacyArc extends ShapeGeometry implements ILegacyArc {

  private final Rectangle m_rectangle;
  private final Angle m_startAngle;
  private final Angle m_endAngle;

  public LegacyArc(Rectangle rectangle, Angle startAngle, Angle endAngle) {
    super(rectangle.getSpatialInfo());
    m_rectangle = rectangle;
    m_startAngle = startAngle;
    m_endAngle = endAngle;
  }

  public Rectangle getRectangle() {
    return m_rectangle;
  }

  public Angle getStartAngle() {
    return m_startAngle;
  }

  public Angle getEndAngle() {
    return m_endAngle;
  }

  public MultiCurve asMultiCurve() {
    return asMultiCurve(LegacyEllipse.DEFAULT_POINT_COUNT);
  }

  public MultiCurve asMultiCurve(int numPoints) {
    double start = m_startAngle.getValue(AngularUnit.RADIAN);
    double sweep = m_endAngle.getValue(AngularUnit.RADIAN) - start;
    // The sweep is brought into (0, 2π]: start 300° and end 60° give -240°, which becomes 120°.
    // Equal angles give a full ellipse.
    while (sweep <= 0) {
      sweep += 2 * Math.PI;
    }
    DirectPositionArray dpa = ellipsePoints(m_rectangle.getEnvelope(), start, sweep, numPoints);
    return new MultiCurve(getSpatialInfo(), new LineString(getSpatialInfo(), dpa));
  }

  /**
   * @return numPoints + 1 points of the ellipse inscribed in the envelope, from the start angle
   *         through the sweep (radians, counter-clockwise).
   */
  static DirectPositionArray ellipsePoints(Envelope env, double start, double sweep, int numPoints) {
    DirectPosition center = env.getCenter();
    double rx = env.getWidth() / 2;
    double ry = env.getHeight() / 2;
    DirectPositionArray dpa = new DirectPositionArray(numPoints + 1);
    for (int i = 0; i <= numPoints; i++) {
      // t is the ellipse parameter, stepped evenly from start to start + sweep, so the last point
      // lands on the end angle. With an envelope of 0..4 by 0..2, start 0, sweep π and numPoints
      // 2, the points are (4,1), (2,2) and (0,1).
      double t = start + sweep * i / numPoints;
      dpa.add(center.getX() + rx * Math.cos(t), center.getY() + ry * Math.sin(t));
    }
    return dpa;
  }

  public GeometryType getType() {
    return GeometryType.LEGACY_ARC;
  }

  public int getDimension() {
    return 1;
  }

  public boolean isEmpty() {
    return m_rectangle.isEmpty();
  }

  public Envelope getEnvelope() {
    // The envelope is that of the sampled points, not of the exact curve.
    return asMultiCurve().getEnvelope();
  }

  public boolean contains(DirectPosition dp) {
    return asMultiCurve().contains(dp);
  }

  public Area getArea(ComputationType ct) {
    return new Area(0, AreaUnit.SQUARE_METER, ct);
  }

  public Length getPerimeter(ComputationType ct) {
    return new Length(0, LinearUnit.METER, ct);
  }

  /**
   * The middle of the arc is the representative point.
   */
  DirectPosition computeRepresentativePoint() {
    MultiCurve mc = asMultiCurve(2);
    // With two steps, the middle control point lies at start plus half the sweep.
    return mc.iterator().next().getCurveSegment(0).getControlPoint(1, new DirectPosition());
  }

  public LegacyArc getCopy() {
    // The angles are shared with the copy, and only the rectangle is copied.
    return new LegacyArc(m_rectangle.getCopy(), m_startAngle, m_endAngle);
  }

  public LegacyArc getCopy(CoordSys csys) {
    return new LegacyArc(m_rectangle.getCopy(csys), m_startAngle, m_endAngle);
  }
}
