/*
 * Holds a list of Polygon parts. It can be built from a single boundary, ring or polygon, which is
 * wrapped step by step into a one-element list, or from a list. It is empty when no polygon is
 * non-empty. Z/M flags, containment, area and perimeter are passed to GeometryParts over the
 * polygons. The envelope and representative point are computed on first request, cached, and
 * returned as copies. A plain copy carries the cached point over; a copy into another system
 * leaves both caches to be computed again there.
 */
package com.zalberio.midev.geometry.impl;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.geometry.CentroidUtilities;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.geometry.IMultiPolygon;
import com.zalberio.midev.geometry.IPolygon;
import com.zalberio.midev.geometry.InvalidGeometryException;
import com.zalberio.midev.geometry.InvalidGeometryOperationException;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.unit.Area;
import com.zalberio.midev.unit.ComputationType;
import com.zalberio.midev.unit.Length;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A collection of polygons with a cached envelope and representative point.
 */
public class MultiPolygon extends FeatureGeometry implements IMultiPolygon {

  /**
   * Kept by reference. The single-part and empty constructors use the immutable singletonList and
   * emptyList.
   */
  private final List<Polygon> m_polygons;
  private DirectPosition m_representativePoint;
  /**
   * Null until getEnvelope first runs, then never cleared, so later changes to the polygons would
   * not show in it.
   */
  private Envelope m_envelope;

  public MultiPolygon(SpatialInfo si) {
    // An immutable empty list, so such an instance stays empty.
    this(si, Collections.<Polygon> emptyList());
  }

  /**
   * A bare boundary becomes a ring, the ring a polygon, and the polygon a one-element list, all
   * with the same spatial info.
   */
  public MultiPolygon(SpatialInfo si, CurveSegment boundary) {
    this(si, new Ring(si, boundary));
  }

  public MultiPolygon(SpatialInfo si, Ring exteriorRing) {
    this(si, new Polygon(si, exteriorRing));
  }

  public MultiPolygon(SpatialInfo si, Polygon polygon) {
    this(si, Collections.singletonList(polygon));
  }

  public MultiPolygon(SpatialInfo si, List<Polygon> polygons) {
    super(si);
    m_polygons = polygons;
  }

  public int getPolygonCount() {
    return m_polygons.size();
  }

  public Iterator<IPolygon> iterator() {
    return Collections.<IPolygon> unmodifiableList(m_polygons).iterator();
  }

  public GeometryType getType() {
    return GeometryType.MULTI_POLYGON;
  }

  public int getDimension() {
    return 2;
  }

  public boolean isEmpty() {
    for (Polygon p : m_polygons) {
      if (!p.isEmpty()) {
        return false;
      }
    }
    return true;
  }

  public Envelope getEnvelope() {
    if (m_envelope == null) {
      m_envelope = new Envelope(getSpatialInfo());
      // Each polygon adds its own envelope, which Polygon takes from its exterior ring.
      for (Polygon p : m_polygons) {
        m_envelope.extend(p.getEnvelope());
      }
    }
    // The cache is handed out as a copy, so a caller that extends the result does not change later
    // answers.
    return m_envelope.getCopy();
  }

  public boolean zSet() {
    return GeometryParts.zSet(m_polygons);
  }

  public boolean zAllSet() {
    return GeometryParts.zAllSet(m_polygons);
  }

  public boolean mSet() {
    return GeometryParts.mSet(m_polygons);
  }

  public boolean mAllSet() {
    return GeometryParts.mAllSet(m_polygons);
  }

  public boolean contains(DirectPosition dp) {
    return GeometryParts.contains(m_polygons, dp);
  }

  public Area getArea(ComputationType ct) {
    return GeometryParts.area(m_polygons, ct);
  }

  public Length getPerimeter(ComputationType ct) {
    return GeometryParts.perimeter(m_polygons, ct);
  }

  public DirectPosition getRepresentativePoint() {
    if (isEmpty())
      throw new InvalidGeometryException("Cannot get representative point of an empty geometry.");
    if (m_representativePoint == null) {
      initializeRepresentativePoint();
    }
    // A copy, for the same reason as the envelope.
    return m_representativePoint.getCopy();
  }

  public void setRepresentativePoint(DirectPosition dp) {
    if (isEmpty())
      throw new InvalidGeometryException("Cannot set representative point of an empty geometry.");
    if (!contains(dp))
      throw new InvalidGeometryOperationException("The direct position (" + dp + ") is not contained by this geometry");
    m_representativePoint = dp.getCopy();
  }

  /**
   * The centroid becomes the representative point when it lies inside; otherwise a point inside
   * the area is taken.
   */
  public void initializeRepresentativePoint() {
    if (isEmpty())
      throw new InvalidGeometryException("Cannot initialize representative point of an empty geometry.");
    // The centroid can fall outside the area. For squares (0,0)-(1,1) and (4,0)-(5,1) it lands at
    // (2.5, 0.5), between them, so the contains test sends that case to calculateInteriorPoint.
    DirectPosition centroid = CentroidUtilities.calculateCentroid(this);
    m_representativePoint = contains(centroid) ? centroid : CentroidUtilities.calculateInteriorPoint(this);
  }

  public MultiPolygon getCopy() {
    List<Polygon> copies = new ArrayList<Polygon>(m_polygons.size());
    for (Polygon p : m_polygons) {
      copies.add(p.getCopy());
    }
    MultiPolygon mp = new MultiPolygon(getSpatialInfo(), copies);
    // The point is carried over as a copy because a plain copy has the same coordinates.
    mp.m_representativePoint = m_representativePoint == null ? null : m_representativePoint.getCopy();
    return mp;
  }

  public MultiPolygon getCopy(CoordSys csys) {
    List<Polygon> copies = new ArrayList<Polygon>(m_polygons.size());
    for (Polygon p : m_polygons) {
      copies.add(p.getCopy(csys));
    }
    // No cached point is passed on: it is in the old coordinates, so the new geometry computes its
    // own.
    return new MultiPolygon(getSpatialInfo(csys), copies);
  }
}
