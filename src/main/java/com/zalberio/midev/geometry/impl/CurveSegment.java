/*
 * Stores a segment's control points and spatial info, and answers point access, the envelope and
 * the z and m flags from that list. The envelope is either given at construction or computed from
 * the control points on first request, then kept. The left sibling is set from outside by the
 * curve that holds the segment.
 */
package com.zalberio.midev.geometry.impl;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.ICurveSegment;
import com.zalberio.midev.geometry.IDirectPositionIterator;
import com.zalberio.midev.geometry.IDirectPositionList;
import com.zalberio.midev.geometry.SpatialInfo;

/**
 * A run of control points of a curve. The curve that holds the segment links it to the segment
 * before it (its left sibling), so distances along the curve chain from segment to segment.
 */
public abstract class CurveSegment implements ICurveSegment {

  private final SpatialInfo m_spatialInfo;
  private final IDirectPositionList m_controlPoints;
  private Envelope m_envelope;
  private ICurveSegment m_leftSibling;

  protected CurveSegment(SpatialInfo si, IDirectPositionList controlPoints, Envelope bounds) {
    m_spatialInfo = si;
    m_controlPoints = controlPoints;
    // bounds may be null, in which case getEnvelope builds the envelope from the control points.
    m_envelope = bounds;
  }

  public SpatialInfo getSpatialInfo() {
    return m_spatialInfo;
  }

  public CoordSys getCoordSys() {
    return m_spatialInfo.getCoordSys();
  }

  /**
   * @return a read-only view of the control points.
   */
  public IDirectPositionList getControlPoints() {
    // Each call returns a new read-only wrapper around the same list.
    return new UnmodifiableDirectPositionArray(m_controlPoints);
  }

  public int getControlPointCount() {
    return m_controlPoints.size();
  }

  public DirectPosition getControlPoint(int index, DirectPosition dp) {
    // Fills and returns the caller's dp instead of allocating one, so loops can reuse a single
    // object.
    return m_controlPoints.getDirectPosition(index, dp);
  }

  public IDirectPositionIterator getControlPointIterator() {
    return m_controlPoints.getDirectPositionIterator();
  }

  public ICurveSegment getLeftSibling() {
    return m_leftSibling;
  }

  /**
   * Package-private and set by the Curve constructor. It stays null for a segment that has no
   * predecessor.
   */
  void setLeftSibling(ICurveSegment leftSibling) {
    m_leftSibling = leftSibling;
  }

  public Envelope getEnvelope() {
    if (m_envelope == null) {
      m_envelope = new Envelope(m_spatialInfo);
      m_envelope.extend(m_controlPoints);
    }
    // Returns a copy so callers cannot change the cached envelope.
    return m_envelope.getCopy();
  }

  public int getDimension() {
    return 1;
  }

  public boolean isEmpty() {
    return m_controlPoints.isEmpty();
  }

  public boolean zSet() {
    return m_controlPoints.zSet();
  }

  public boolean zAllSet() {
    return m_controlPoints.zAllSet();
  }

  public boolean mSet() {
    return m_controlPoints.mSet();
  }

  public boolean mAllSet() {
    return m_controlPoints.mAllSet();
  }

  @Override
  public String toString() {
    return getType() + " " + m_controlPoints;
  }
}
