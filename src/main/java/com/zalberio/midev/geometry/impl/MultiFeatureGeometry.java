/*
 * Holds a list of parts of any geometry type and answers most queries by going over them. The
 * dimension is the highest of the parts' dimensions, the collection is empty when no part is
 * non-empty, and the envelope grows over the non-empty parts. The Z/M flags, containment, area and
 * perimeter are passed to GeometryParts. Typed iterators pick parts by their reported
 * GeometryType. The representative point is taken lazily from the first part of highest dimension,
 * or set to a contained position, and is handed out as a copy.
 */
package com.zalberio.midev.geometry.impl;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.IMultiCurve;
import com.zalberio.midev.geometry.IMultiFeatureGeometry;
import com.zalberio.midev.geometry.IMultiPoint;
import com.zalberio.midev.geometry.IMultiPolygon;
import com.zalberio.midev.geometry.IPoint;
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
 * A collection of feature geometries of any types.
 */
public class MultiFeatureGeometry extends FeatureGeometry implements IMultiFeatureGeometry {

  /**
   * The list passed to the constructor is kept by reference, not copied, so anyone holding it
   * shares this geometry's parts.
   */
  private final List<FeatureGeometry> m_geometries;
  /**
   * Null until it is first requested, initialized or set. Nothing here clears it, so it keeps its
   * value for the object's lifetime.
   */
  private DirectPosition m_representativePoint;

  public MultiFeatureGeometry(SpatialInfo si) {
    // A fresh ArrayList, so parts can be added to it later through that list.
    this(si, new ArrayList<FeatureGeometry>());
  }

  public MultiFeatureGeometry(SpatialInfo si, List<FeatureGeometry> geometries) {
    super(si);
    m_geometries = geometries;
  }

  public Iterator<IFeatureGeometry> iterator() {
    // A read-only view, so the iterator's remove throws UnsupportedOperationException instead of
    // changing the parts.
    return Collections.<IFeatureGeometry> unmodifiableList(m_geometries).iterator();
  }

  public int getCount(GeometryType type) {
    int count = 0;
    for (FeatureGeometry g : m_geometries) {
      if (g.getType() == type) {
        count++;
      }
    }
    return count;
  }

  /**
   * The matches are collected into a new list, so the iterator does not see later changes to the
   * parts and cannot remove any. cls.cast throws ClassCastException if a part reports the type but
   * does not implement cls.
   */
  private <T> Iterator<T> iterator(GeometryType type, Class<T> cls) {
    List<T> list = new ArrayList<T>();
    for (FeatureGeometry g : m_geometries) {
      if (g.getType() == type) {
        list.add(cls.cast(g));
      }
    }
    return list.iterator();
  }

  public Iterator<IPoint> getPointIterator() {
    return iterator(GeometryType.POINT, IPoint.class);
  }

  public Iterator<IMultiPoint> getMultiPointIterator() {
    return iterator(GeometryType.MULTI_POINT, IMultiPoint.class);
  }

  public Iterator<IMultiCurve> getMultiCurveIterator() {
    return iterator(GeometryType.MULTI_CURVE, IMultiCurve.class);
  }

  public Iterator<IMultiPolygon> getMultiPolygonIterator() {
    return iterator(GeometryType.MULTI_POLYGON, IMultiPolygon.class);
  }

  public GeometryType getType() {
    return GeometryType.MULTI_FEATURE_GEOMETRY;
  }

  public int getDimension() {
    // With no parts the dimension is 0. A point and a multipolygon together give max(0, 2) = 2.
    int dimension = 0;
    for (FeatureGeometry g : m_geometries) {
      dimension = Math.max(dimension, g.getDimension());
    }
    return dimension;
  }

  public boolean isEmpty() {
    for (FeatureGeometry g : m_geometries) {
      if (!g.isEmpty()) {
        return false;
      }
    }
    // Also true when there are no parts at all.
    return true;
  }

  public Envelope getEnvelope() {
    // Starts empty and grows only over non-empty parts, so an empty part adds nothing to the
    // bounds.
    Envelope env = new Envelope(getSpatialInfo());
    for (FeatureGeometry g : m_geometries) {
      if (!g.isEmpty()) {
        env.extend(g.getEnvelope());
      }
    }
    return env;
  }

  public boolean zSet() {
    return GeometryParts.zSet(m_geometries);
  }

  public boolean zAllSet() {
    return GeometryParts.zAllSet(m_geometries);
  }

  public boolean mSet() {
    return GeometryParts.mSet(m_geometries);
  }

  public boolean mAllSet() {
    return GeometryParts.mAllSet(m_geometries);
  }

  public boolean contains(DirectPosition dp) {
    return GeometryParts.contains(m_geometries, dp);
  }

  public Area getArea(ComputationType ct) {
    return GeometryParts.area(m_geometries, ct);
  }

  public Length getPerimeter(ComputationType ct) {
    return GeometryParts.perimeter(m_geometries, ct);
  }

  public DirectPosition getRepresentativePoint() {
    if (isEmpty())
      throw new InvalidGeometryException("Cannot get representative point of an empty geometry.");
    if (m_representativePoint == null) {
      initializeRepresentativePoint();
    }
    // A copy is returned so a caller cannot move the cached point.
    return m_representativePoint.getCopy();
  }

  public void setRepresentativePoint(DirectPosition dp) {
    if (isEmpty())
      throw new InvalidGeometryException("Cannot set representative point of an empty geometry.");
    // Only a position inside some part is accepted. It is stored as a copy, so the caller's object
    // stays separate.
    if (!contains(dp))
      throw new InvalidGeometryOperationException("The direct position (" + dp + ") is not contained by this geometry");
    m_representativePoint = dp.getCopy();
  }

  /**
   * The representative point of the first part of the highest dimension is taken.
   */
  public void initializeRepresentativePoint() {
    if (isEmpty())
      throw new InvalidGeometryException("Cannot initialize representative point of an empty geometry.");
    FeatureGeometry best = null;
    for (FeatureGeometry g : m_geometries) {
      // Empty parts are skipped. The strict > keeps the first part among equals, so with two
      // multipolygons the earlier one wins. The emptiness check above guarantees that best ends up
      // non-null.
      if (!g.isEmpty() && (best == null || g.getDimension() > best.getDimension())) {
        best = g;
      }
    }
    m_representativePoint = best.getRepresentativePoint();
  }

  public MultiFeatureGeometry getCopy() {
    // The cached representative point is not carried over, so the copy computes its own when first
    // asked.
    List<FeatureGeometry> copies = new ArrayList<FeatureGeometry>(m_geometries.size());
    for (FeatureGeometry g : m_geometries) {
      copies.add(g.getCopy());
    }
    return new MultiFeatureGeometry(getSpatialInfo(), copies);
  }

  public MultiFeatureGeometry getCopy(CoordSys csys) {
    List<FeatureGeometry> copies = new ArrayList<FeatureGeometry>(m_geometries.size());
    for (FeatureGeometry g : m_geometries) {
      copies.add(g.getCopy(csys));
    }
    // Both the parts and the collection take the spatial info for the target system.
    return new MultiFeatureGeometry(getSpatialInfo(csys), copies);
  }
}
