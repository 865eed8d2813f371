/*
 * Describes an area bounded by an exterior ring with holes given as interior rings; a null hole
 * list is kept as an empty list. Containment first drops positions outside the exterior ring's
 * envelope, then XORs even-odd ray tests over all rings, then lets a position lying on any ring
 * count as inside. Area is the exterior minus the holes, held at zero or above. Perimeter adds up
 * every ring. Unlike the multi-part classes, it implements IPolygon directly and keeps its own
 * spatial info.
 */
package com.zalberio.midev.geometry.impl;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.geometry.IDirectPositionList;
import com.zalberio.midev.geometry.IPolygon;
import com.zalberio.midev.geometry.IRing;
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
 * An area bounded by an exterior ring, with holes given by interior rings.
 */
public class Polygon implements IPolygon {

  private final SpatialInfo m_spatialInfo;
  private final Ring m_exteriorRing;
  private final List<Ring> m_interiorRings;

  public Polygon(SpatialInfo si, Ring exteriorRing) {
    this(si, exteriorRing, null);
  }

  public Polygon(SpatialInfo si, Ring exteriorRing, List<Ring> interiorRings) {
    m_spatialInfo = si;
    m_exteriorRing = exteriorRing;
    // The empty list used for null is immutable.
    m_interiorRings = interiorRings == null ? Collections.<Ring> emptyList() : interiorRings;
  }

  public SpatialInfo getSpatialInfo() {
    return m_spatialInfo;
  }

  public CoordSys getCoordSys() {
    return m_spatialInfo.getCoordSys();
  }

  public GeometryType getType() {
    return GeometryType.POLYGON;
  }

  public Ring getExteriorRing() {
    return m_exteriorRing;
  }

  public int getInteriorRingCount() {
    return m_interiorRings.size();
  }

  public Iterator<IRing> getInteriorRingIterator() {
    return Collections.<IRing> unmodifiableList(m_interiorRings).iterator();
  }

  public Envelope getEnvelope() {
    // Taken from the exterior ring alone, so holes do not widen it.
    return m_exteriorRing.getEnvelope();
  }

  public int getDimension() {
    return 2;
  }

  public boolean isEmpty() {
    // A null exterior ring also counts as empty.
    return m_exteriorRing == null || m_exteriorRing.isEmpty();
  }

  public boolean isTransient() {
    return false;
  }

  public boolean zSet() {
    if (m_exteriorRing.zSet()) {
      return true;
    }
    for (Ring r : m_interiorRings) {
      if (r.zSet()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Every ring must have Z on every position. The holes are checked first, the exterior last.
   */
  public boolean zAllSet() {
    for (Ring r : m_interiorRings) {
      if (!r.zAllSet()) {
        return false;
      }
    }
    return m_exteriorRing.zAllSet();
  }

  public boolean mSet() {
    if (m_exteriorRing.mSet()) {
      return true;
    }
    for (Ring r : m_interiorRings) {
      if (r.mSet()) {
        return true;
      }
    }
    return false;
  }

  public boolean mAllSet() {
    for (Ring r : m_interiorRings) {
      if (!r.mAllSet()) {
        return false;
      }
    }
    return m_exteriorRing.mAllSet();
  }

  /**
   * @return true when the position lies inside the exterior ring and outside every hole, or on a
   *         ring.
   */
  public boolean contains(DirectPosition dp) {
    // The envelope test is a quick rejection before the ray tests, and an empty polygon contains
    // nothing.
    if (isEmpty() || !getEnvelope().contains(dp)) {
      return false;
    }
    // Each ring the ray test places the position inside flips the result. Inside the exterior and
    // one hole gives true ^ true = false; inside the exterior and no hole stays true.
    boolean inside = crosses(m_exteriorRing, dp);
    for (Ring r : m_interiorRings) {
      inside ^= crosses(r, dp);
    }
    if (inside) {
      return true;
    }
    // A position exactly on an edge can get either answer from the ray test, so the rings' own
    // containment is asked next. That makes a position on a hole's edge count as contained.
    if (m_exteriorRing.contains(dp)) {
      return true;
    }
    for (Ring r : m_interiorRings) {
      if (r.contains(dp)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Even-odd ray test: true when a ray from the position to the right crosses the ring an odd
   * number of times.
   */
  private static boolean crosses(Ring ring, DirectPosition dp) {
    IDirectPositionList pts = ring.asLineString().getControlPoints();
    double x = dp.getX();
    double y = dp.getY();
    boolean odd = false;
    int n = pts.size();
    DirectPosition a = new DirectPosition();
    DirectPosition b = new DirectPosition();
    // j trails i, starting at the last point, so each pass takes one edge and the last pass closes
    // the ring from the last point back to the first. If the ring repeats its first point at the
    // end, that zero-length edge fails the straddle test and adds nothing.
    for (int i = 0, j = n - 1; i < n; j = i++) {
      pts.getDirectPosition(i, a);
      pts.getDirectPosition(j, b);
      // The edge must straddle the horizontal line through the position, one end strictly above
      // and the other not, which also keeps b.y − a.y from being zero. It counts when the position
      // lies left of where the edge crosses that line. Example: edge (2,0)-(2,4) and position
      // (1,1) cross at x = 2, and 1 < 2 flips the result.
      if ((a.getY() > y) != (b.getY() > y)
          && x < (b.getX() - a.getX()) * (y - a.getY()) / (b.getY() - a.getY()) + a.getX()) {
        odd = !odd;
      }
    }
    return odd;
  }

  /**
   * @return the area of the exterior ring less the areas of the holes.
   */
  public Area getArea(ComputationType ct) {
    // Each ring's area is converted to square metres first, so values reported in different units
    // subtract correctly.
    double area = m_exteriorRing.getArea(ct).getValue(AreaUnit.SQUARE_METER);
    for (Ring r : m_interiorRings) {
      area -= r.getArea(ct).getValue(AreaUnit.SQUARE_METER);
    }
    // Held at zero when the holes add up to more than the exterior, for example when holes
    // overlap.
    return new Area(Math.max(area, 0), AreaUnit.SQUARE_METER, ct);
  }

  /**
   * @return the length of all rings, holes included.
   */
  public Length getPerimeter(ComputationType ct) {
    // The exterior and every hole are added together in metres, so the holes' edges count toward
    // the perimeter.
    double perimeter = m_exteriorRing.getLength(ct).getValue(LinearUnit.METER);
    for (Ring r : m_interiorRings) {
      perimeter += r.getLength(ct).getValue(LinearUnit.METER);
    }
    return new Length(perimeter, LinearUnit.METER, ct);
  }

  public Polygon getCopy() {
    List<Ring> interiors = new ArrayList<Ring>(m_interiorRings.size());
    for (Ring r : m_interiorRings) {
      interiors.add(r.getCopy());
    }
    return new Polygon(m_spatialInfo, m_exteriorRing.getCopy(), interiors);
  }

  public Polygon getCopy(CoordSys csys) {
    List<Ring> interiors = new ArrayList<Ring>(m_interiorRings.size());
    for (Ring r : m_interiorRings) {
      interiors.add(r.getCopy(csys));
    }
    // Only the coordinate system changes; the Z unit and tolerance length are carried over.
    return new Polygon(new SpatialInfo(csys, m_spatialInfo.getZUnit(), m_spatialInfo.getToleranceLength()),
        m_exteriorRing.getCopy(csys), interiors);
  }

  @Override
  public String toString() {
    return getType() + " " + m_exteriorRing + " holes " + m_interiorRings;
  }
}
