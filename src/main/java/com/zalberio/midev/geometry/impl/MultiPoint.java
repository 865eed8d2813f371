/*
 * Models a set of positions kept in a direct position list, with points exposed as Point objects
 * during iteration. Z/m flags, emptiness and containment are delegated to the list. Envelope and
 * representative point are computed on first use and then cached. Copies always pass through a
 * coordinate transform into the target system, and the no-argument copy targets the current
 * system.
 */
package com.zalberio.midev.geometry.impl;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.transform.CoordTransform;
import com.zalberio.midev.geometry.CentroidUtilities;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.geometry.IDirectPositionIterator;
import com.zalberio.midev.geometry.IDirectPositionList;
import com.zalberio.midev.geometry.IMultiPoint;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.geometry.InvalidGeometryException;
import com.zalberio.midev.geometry.InvalidGeometryOperationException;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.unit.Area;
import com.zalberio.midev.unit.AreaUnit;
import com.zalberio.midev.unit.ComputationType;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;

import java.util.Iterator;

public class MultiPoint extends FeatureGeometry implements IMultiPoint {
  

  
  private final IDirectPositionList m_dpArray;
  private Envelope m_envelope;
  private DirectPosition m_representativePoint;

  public MultiPoint(SpatialInfo spatialInfo) {
    this(spatialInfo, new DirectPositionArray());
  }

  /**
   * The given position becomes the single member of the point list; the representative point field
   * stays null and is computed on demand.
   */
  public MultiPoint(SpatialInfo spatialInfo, DirectPosition representativePoint) {
    this(spatialInfo, new DirectPositionArray(1));
    m_dpArray.add(representativePoint);
  }
  
  public MultiPoint(SpatialInfo spatialInfo, IDirectPositionList points) {
    this(spatialInfo, points, null, null);
  }

  /**
   * A null list is replaced by an empty one, and a non-null list is held by reference.
   */
  public MultiPoint(SpatialInfo spatialInfo, IDirectPositionList points, DirectPosition representativePoint, Envelope bounds) {
    super(spatialInfo);
    m_representativePoint = representativePoint;
    m_envelope = bounds;
    m_dpArray = (points == null ? new DirectPositionArray() : points);
  }

  public boolean zSet() {
    return m_dpArray.zSet();
  }

  public boolean zAllSet() {
    return m_dpArray.zAllSet();
  }

  public boolean mSet() {
    return m_dpArray.mSet();
  }

  public boolean mAllSet() {
    return m_dpArray.mAllSet();
  }

  public int getDimension() {
    return 0;
  }

  public Envelope getEnvelope() {
    if (m_envelope == null) {
      m_envelope = new Envelope(getSpatialInfo());
      m_envelope.extend(m_dpArray);
    }
    return m_envelope.getCopy();
  }

  public boolean isEmpty() {
    return m_dpArray.isEmpty();
  }

  public GeometryType getType() {
    return GeometryType.MULTI_POINT;
  }

  public boolean contains(DirectPosition dp) {
    return m_dpArray.contains(dp);
  }

  public int getPointCount() {
    return m_dpArray.size();
  }

  /**
   * Wraps the list in a read-only view so callers cannot change the stored positions.
   */
  public IDirectPositionList getPositions() {
    return new UnmodifiableDirectPositionArray(m_dpArray);
  }

  /**
   * Each next() call builds a new Point from a new DirectPosition filled by the position iterator,
   * sharing this geometry's SpatialInfo.
   */
  public Iterator<IPoint> iterator() {
    return new _PointIterator(getDirectPositionIterator(), getSpatialInfo());
  }

  private static class _PointIterator implements Iterator<IPoint> {
    private final IDirectPositionIterator m_dpIter;
    private final SpatialInfo m_spatialInfo;

    _PointIterator(IDirectPositionIterator dpIter, SpatialInfo spatialInfo) {
      m_dpIter = dpIter;
      m_spatialInfo = spatialInfo;
    }

    public boolean hasNext() {
      return m_dpIter.hasNext();
    }

    public IPoint next() {
      return new Point(m_spatialInfo, m_dpIter.nextDirectPosition(new DirectPosition()));
    }

    public void remove() {
      throw new UnsupportedOperationException();
    }
  }

  public IDirectPositionIterator getDirectPositionIterator() {
    return m_dpArray.getDirectPositionIterator();
  }
  

  /**
   * Goes through the same transform path as a copy to another system, so the envelope is not
   * carried over and is recomputed on demand.
   */
  public MultiPoint getCopy() { 
    return getCopy(getSpatialInfo().getCoordSys());
  }
  
  /**
   * The positions are copied into a new array before change is applied, so this geometry's own
   * points stay untransformed. The representative point, if cached, is moved with the same
   * transform.
   */
  public MultiPoint getCopy(CoordSys csys) {    
    CoordTransform dpXform = getCoordSys().createCoordTransform(csys);        
    DirectPositionArray dpa = new DirectPositionArray(m_dpArray);
    dpa.change(dpXform);        
    SpatialInfo si = new SpatialInfo(csys, getSpatialInfo().getZUnit(), getSpatialInfo().getToleranceLength());
    MultiPoint mp = new MultiPoint(si, dpa);
    if (m_representativePoint != null) {      
      mp.m_representativePoint = dpXform.transform(m_representativePoint, new DirectPosition()); 
    }    
    return mp;
  }

  public DirectPosition getRepresentativePoint() throws InvalidGeometryException {
    if (isEmpty())
      throw new InvalidGeometryException("Cannot get representative point of an empty geometry.");
    if (m_representativePoint == null) {
      initializeRepresentativePoint();
    }
    return m_representativePoint.getCopy();
  }

  /**
   * The first explicit point is stored as a new DirectPosition built from dp; later calls
   * overwrite that object in place.
   */
  public void setRepresentativePoint(DirectPosition dp) throws InvalidGeometryException, InvalidGeometryOperationException {
    if (isEmpty())
      throw new InvalidGeometryException("Cannot set representative point of an empty geometry.");
    if (!contains(dp))
      throw new InvalidGeometryOperationException("The direct position (" + dp + ") is not contained by this geometry.");
    if (m_representativePoint == null) {
      m_representativePoint = new DirectPosition(dp);
    } else {
      m_representativePoint.set(dp);
    }
  }

  /**
   * The point object is created only once and is then overwritten with the freshly computed
   * centroid on every call.
   */
  public void initializeRepresentativePoint() throws InvalidGeometryException {
    if (isEmpty())
      throw new InvalidGeometryException("Cannot initialize representative point of an empty geometry.");
    if (m_representativePoint == null) {
      m_representativePoint = new DirectPosition();
    }
    m_representativePoint.set(CentroidUtilities.calculateCentroid(this));
  }
  
  /**
   * Points have no area or perimeter, so both are zero in meter-based units.
   */
  public Area getArea(ComputationType ct) {
    return new Area(0, AreaUnit.SQUARE_METER, ct);
  }
  
  public Length getPerimeter(ComputationType ct) {
    return new Length(0, LinearUnit.METER, ct);
  }
}
