package com.zalberio.midev.geometry.impl;

import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.InvalidGeometryOperationException;
import com.zalberio.midev.geometry.SpatialInfo;

/**
 * Base of the shapes given by a rectangle (rectangles, ellipses, arcs): they carry no z or m, and
 * keep a representative point that they compute on first use.
 */
abstract class ShapeGeometry extends FeatureGeometry {

  /**
   * Stays null until the point is first read or set; it is then filled lazily.
   */
  private DirectPosition m_representativePoint;

  ShapeGeometry(SpatialInfo si) {
    super(si);
  }

  /**
   * @return the position taken as representative point when none is set.
   */
  abstract DirectPosition computeRepresentativePoint();

  public DirectPosition getRepresentativePoint() {
    if (m_representativePoint == null) {
      initializeRepresentativePoint();
    }
    // A copy is returned, so callers cannot move the stored point.
    return m_representativePoint.getCopy();
  }

  public void setRepresentativePoint(DirectPosition dp) {
    // Positions outside the geometry are refused. The position is stored as a copy.
    if (!contains(dp))
      throw new InvalidGeometryOperationException("The direct position (" + dp + ") is not contained by this geometry");
    m_representativePoint = dp.getCopy();
  }

  /**
   * This also replaces any point given through setRepresentativePoint with the computed one.
   */
  public void initializeRepresentativePoint() {
    m_representativePoint = computeRepresentativePoint();
  }

  /**
   * These shapes never carry z or m.
   */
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
}
