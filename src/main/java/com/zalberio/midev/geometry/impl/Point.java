/*
 * Wraps one DirectPosition, copied on the way in and on every read, so outside code cannot move it
 * through a shared object. It is zero-dimensional and never empty. Its envelope shrinks to the
 * position, and its area and perimeter are zero. Containment compares X and Y exactly, ignoring Z
 * and M. The representative point is always the position, so setting it only checks the argument
 * and initializing does nothing.
 */
package com.zalberio.midev.geometry.impl;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.geometry.InvalidGeometryOperationException;
import com.zalberio.midev.geometry.MValue;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.unit.Area;
import com.zalberio.midev.unit.AreaUnit;
import com.zalberio.midev.unit.ComputationType;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;

/**
 * A single position; it is its own representative point.
 */
public class Point extends FeatureGeometry implements IPoint {

  private final DirectPosition m_position;

  public Point(SpatialInfo si, DirectPosition dp) {
    super(si);
    // Copied so that later changes to the caller's position do not move this point.
    m_position = dp.getCopy();
  }

  public DirectPosition getDirectPosition() {
    return m_position.getCopy();
  }

  public double getX() {
    return m_position.getX();
  }

  public double getY() {
    return m_position.getY();
  }

  public double getZ() {
    return m_position.getZ();
  }

  public MValue getM() {
    return m_position.getM();
  }

  public GeometryType getType() {
    return GeometryType.POINT;
  }

  public int getDimension() {
    return 0;
  }

  public boolean isEmpty() {
    return false;
  }

  public Envelope getEnvelope() {
    // Lower-left and upper-right are the same position, giving an envelope of zero width and
    // height.
    return new Envelope(m_position, m_position, getSpatialInfo());
  }

  public boolean zSet() {
    return m_position.zSet();
  }

  public boolean zAllSet() {
    // A single position has nothing else to check, so "all set" is the same as "set"; mAllSet
    // follows the same rule.
    return m_position.zSet();
  }

  public boolean mSet() {
    return m_position.mSet();
  }

  public boolean mAllSet() {
    return m_position.mSet();
  }

  public boolean contains(DirectPosition dp) {
    // Exact floating-point equality with no tolerance: a point at (1, 1) does not contain
    // (1.0000001, 1).
    return dp.getX() == m_position.getX() && dp.getY() == m_position.getY();
  }

  public Area getArea(ComputationType ct) {
    return new Area(0, AreaUnit.SQUARE_METER, ct);
  }

  public Length getPerimeter(ComputationType ct) {
    return new Length(0, LinearUnit.METER, ct);
  }

  public DirectPosition getRepresentativePoint() {
    return m_position.getCopy();
  }

  /**
   * Only the point's own position is accepted.
   */
  public void setRepresentativePoint(DirectPosition dp) {
    // A matching position changes nothing, since the representative point is always the position
    // itself. Any other position throws.
    if (!contains(dp))
      throw new InvalidGeometryOperationException("The direct position (" + dp + ") is not contained by this geometry");
  }

  /**
   * Nothing to compute: the representative point is fixed to the position.
   */
  public void initializeRepresentativePoint() {
  }

  public Point getCopy() {
    return new Point(getSpatialInfo(), m_position);
  }

  public Point getCopy(CoordSys csys) {
    // The transform writes into a fresh DirectPosition, which the constructor then copies again.
    DirectPosition dp = getCoordSys().createCoordTransform(csys).transform(m_position, new DirectPosition());
    return new Point(getSpatialInfo(csys), dp);
  }

  @Override
  public String toString() {
    return getType() + " " + m_position;
  }
}
