/*
 * Holds an ordered list of curve segments in one spatial info and answers curve questions from
 * them. Length and containment are gathered over the segments, and the envelope is built from the
 * segment envelopes and then cached. Building a curve links each segment to the one before it as
 * its left sibling. Copies copy every segment, optionally into another coordinate system, and the
 * new curve relinks the copies.
 */
package com.zalberio.midev.geometry.impl;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.geometry.ICurve;
import com.zalberio.midev.geometry.ICurveSegment;
import com.zalberio.midev.geometry.ILineString;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.unit.Area;
import com.zalberio.midev.unit.AreaUnit;
import com.zalberio.midev.unit.ComputationType;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A curve made of connected segments, each starting where the one before it ends.
 */
public class Curve implements ICurve {

  private final SpatialInfo m_spatialInfo;
  private final List<CurveSegment> m_segments;
  private Envelope m_envelope;

  public Curve(SpatialInfo si, CurveSegment segment) {
    this(si, Collections.singletonList(segment));
  }

  public Curve(SpatialInfo si, List<CurveSegment> segments) {
    m_spatialInfo = si;
    // The list is kept as given, not copied. Segment 0 gets no left sibling here, and each later
    // segment i is linked to i - 1.
    m_segments = segments;
    for (int i = 1; i < segments.size(); i++) {
      segments.get(i).setLeftSibling(segments.get(i - 1));
    }
  }

  public SpatialInfo getSpatialInfo() {
    return m_spatialInfo;
  }

  public CoordSys getCoordSys() {
    return m_spatialInfo.getCoordSys();
  }

  public GeometryType getType() {
    return GeometryType.CURVE;
  }

  public int getCurveSegmentCount() {
    return m_segments.size();
  }

  public CurveSegment getCurveSegment(int index) {
    return m_segments.get(index);
  }

  public Iterator<ICurveSegment> iterator() {
    // The view is read-only, so calling remove on the iterator throws
    // UnsupportedOperationException instead of changing the segments.
    return Collections.<ICurveSegment> unmodifiableList(m_segments).iterator();
  }

  /**
   * @return true when the last control point of the last segment equals the first of the first.
   */
  public boolean isClosed() {
    if (isEmpty()) {
      return false;
    }
    CurveSegment first = m_segments.get(0);
    CurveSegment last = m_segments.get(m_segments.size() - 1);
    DirectPosition start = first.getControlPoint(0, new DirectPosition());
    DirectPosition end = last.getControlPoint(last.getControlPointCount() - 1, new DirectPosition());
    // Only x and y are compared, and exactly, while z and m are ignored: (0,0) with z 5 against
    // (0,0) with no z counts as closed.
    return start.getX() == end.getX() && start.getY() == end.getY();
  }

  public Length getLength(ComputationType ct) {
    double meters = 0;
    for (CurveSegment cs : m_segments) {
      // Each segment length is converted to meters before summing, so segments of 1 km and 250 m
      // give 1250 m.
      meters += cs.getLength(ct).getValue(LinearUnit.METER);
    }
    return new Length(meters, LinearUnit.METER, ct);
  }

  /**
   * @return the control points of all segments in one line string, the shared end points of
   *         neighbouring segments taken once.
   */
  public LineString asLineString() {
    DirectPositionArray dpa = new DirectPositionArray();
    DirectPosition dp = new DirectPosition();
    for (CurveSegment cs : m_segments) {
      ILineString ls = cs.asLineString();
      // The first segment adds all its points. Each later one skips its index 0, which repeats the
      // previous end, so A,B,C followed by C,D gives A,B,C,D.
      for (int i = dpa.isEmpty() ? 0 : 1; i < ls.getControlPointCount(); i++) {
        dpa.add(ls.getControlPoint(i, dp));
      }
    }
    return new LineString(m_spatialInfo, dpa);
  }

  public Envelope getEnvelope() {
    if (m_envelope == null) {
      m_envelope = new Envelope(m_spatialInfo);
      for (CurveSegment cs : m_segments) {
        m_envelope.extend(cs.getEnvelope());
      }
    }
    // The envelope is computed on the first call and kept, so later changes to the segments do not
    // show up. A copy is returned so callers cannot alter the cached envelope.
    return m_envelope.getCopy();
  }

  public int getDimension() {
    return 1;
  }

  public boolean isEmpty() {
    return m_segments.isEmpty();
  }

  public boolean isTransient() {
    return false;
  }

  public boolean zSet() {
    return GeometryParts.zSet(m_segments);
  }

  public boolean zAllSet() {
    return GeometryParts.zAllSet(m_segments);
  }

  public boolean mSet() {
    return GeometryParts.mSet(m_segments);
  }

  public boolean mAllSet() {
    return GeometryParts.mAllSet(m_segments);
  }

  public boolean contains(DirectPosition dp) {
    for (CurveSegment cs : m_segments) {
      if (cs.contains(dp)) {
        return true;
      }
    }
    return false;
  }

  public Area getArea(ComputationType ct) {
    return new Area(0, AreaUnit.SQUARE_METER, ct);
  }

  public Length getPerimeter(ComputationType ct) {
    return new Length(0, LinearUnit.METER, ct);
  }

  public Curve getCopy() {
    return new Curve(m_spatialInfo, copySegments(null));
  }

  public Curve getCopy(CoordSys csys) {
    return new Curve(new SpatialInfo(csys, m_spatialInfo.getZUnit(), m_spatialInfo.getToleranceLength()), copySegments(csys));
  }

  /**
   * A null csys means a plain copy of each segment; otherwise each segment is copied into csys.
   */
  List<CurveSegment> copySegments(CoordSys csys) {
    List<CurveSegment> copies = new ArrayList<CurveSegment>(m_segments.size());
    for (CurveSegment cs : m_segments) {
      copies.add((CurveSegment) (csys == null ? cs.getCopy() : cs.getCopy(csys)));
    }
    return copies;
  }

  @Override
  public String toString() {
    return getType() + " " + m_segments;
  }
}
