/*
 * Models a collection of curves that share one SpatialInfo. Length per computation type, envelope
 * and representative point are each computed on first use and then cached. Callers see the curves
 * as ICurve through an iterator that refuses removal. The z/m flag checks and containment scan the
 * curves and stop at the first decisive result. The representative point defaults to the centroid,
 * and it may be set explicitly only to a position on one of the curves.
 */
package com.zalberio.midev.geometry.impl;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.transform.CoordTransform;
import com.zalberio.midev.geometry.CentroidUtilities;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.geometry.ICurve;
import com.zalberio.midev.geometry.IMultiCurve;
import com.zalberio.midev.geometry.InvalidComputationTypeException;
import com.zalberio.midev.geometry.InvalidGeometryException;
import com.zalberio.midev.geometry.InvalidGeometryOperationException;
import com.zalberio.midev.geometry.MeasurementUtilities;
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

public class MultiCurve extends FeatureGeometry implements IMultiCurve {
  
  /**
   * Adapts the internal Iterator<Curve> to Iterator<ICurve> and throws on remove, so the curve
   * list cannot be changed through iteration.
   */
  private static class _CurveIterator implements Iterator<ICurve> {
    private final Iterator<Curve> m_iter;

    private _CurveIterator(Iterator<Curve> iter) {
      m_iter = iter;
    }

    public boolean hasNext() {
      return m_iter.hasNext();
    }

    public ICurve next() {
      return m_iter.next();
    }

    public void remove() {
      throw new UnsupportedOperationException();
    }
  }

  /**
   * Held by reference as passed in; the empty and single-curve constructors store immutable lists
   * from Collections.
   */
  private final List<Curve> m_curveList;
  private DirectPosition m_representativePoint = null;
  private Length m_sphericalLength = null;
  private Length m_cartesianLength = null;
  private Envelope m_envelope = null;
  
  public MultiCurve(SpatialInfo si) {
    this(si, Collections.<Curve> emptyList());
  }

  public MultiCurve(SpatialInfo si, CurveSegment seg) {
    this(si, new Curve(si, seg));
  }
  
  public MultiCurve(SpatialInfo si, Curve curve) {
    this(si, Collections.singletonList(curve));
  }
  
  public MultiCurve(SpatialInfo si, List<Curve> curveList) {
    this(si, curveList, null);
  }

  public MultiCurve(SpatialInfo si, List<Curve> curveList, DirectPosition rp) {
    this(si, curveList, rp, null);
  }

  /**
   * Bounds may be null, in which case getEnvelope computes them from the curves on first call.
   */
  public MultiCurve(SpatialInfo si, List<Curve> curveList, DirectPosition rp, Envelope bounds) {
    super(si);
    m_curveList = curveList;
    m_representativePoint = rp;
    m_envelope = bounds;
  }

  public Length getLength(ComputationType ct) {
    Length len;
    switch(ct){
      case SPHERICAL:
        len = (m_sphericalLength == null ? (m_sphericalLength = MeasurementUtilities.length(this, ct)) : m_sphericalLength);
        break;
      case CARTESIAN:
        len = (m_cartesianLength == null ? (m_cartesianLength = MeasurementUtilities.length(this, ct)) : m_cartesianLength);
        break;
      default:
        throw new InvalidComputationTypeException(ct);
    }
    return len;
  }

  public Iterator<ICurve> iterator() {
    return new _CurveIterator(m_curveList.iterator());
  }

  public int getCurveCount() {
    return m_curveList.size();
  }

  /**
   * Copies each curve and the representative point. The envelope and cached lengths are not passed
   * on, so the copy recomputes them when asked.
   */
  public MultiCurve getCopy() {
    List<Curve> newCurveList = new ArrayList<Curve>(getCurveCount());
    for (Curve c : m_curveList) {
      newCurveList.add(c.getCopy());
    }

    MultiCurve mc;
    if (m_representativePoint == null) {
      mc = new MultiCurve(getSpatialInfo(), newCurveList);
    } else {
      mc = new MultiCurve(getSpatialInfo(), newCurveList, m_representativePoint.getCopy());
    }
    return mc;
  }

  /**
   * Always builds a new SpatialInfo and transforms the representative point, even when csys is
   * equivalent to the current system; the z unit and tolerance are kept.
   */
  public MultiCurve getCopy(CoordSys csys) {
    List<Curve> newCurveList = new ArrayList<Curve>(getCurveCount());
    for (Curve c : m_curveList) {
      newCurveList.add(c.getCopy(csys));
    }

    SpatialInfo si = new SpatialInfo(csys, getSpatialInfo().getZUnit(), getSpatialInfo().getToleranceLength());
    MultiCurve mc = new MultiCurve(si, newCurveList); 
    if (m_representativePoint != null) {
      CoordTransform dpXform = getCoordSys().createCoordTransform(csys);
      mc.m_representativePoint = dpXform.transform(m_representativePoint, new DirectPosition()); 
    }    
    return mc;
  }

  /**
   * Returns a copy so callers cannot change the cached point.
   */
  public DirectPosition getRepresentativePoint() throws InvalidGeometryException {
    if (isEmpty())
      throw new InvalidGeometryException("Cannot get representative point of an empty geometry.");
    if (m_representativePoint == null) {
      initializeRepresentativePoint();
    }
    return m_representativePoint.getCopy();
  }

  /**
   * Emptiness is checked before containment, so an empty collection reports
   * InvalidGeometryException rather than a containment failure.
   */
  public void setRepresentativePoint(DirectPosition dp) throws InvalidGeometryException, InvalidGeometryOperationException {
    if (isEmpty())
      throw new InvalidGeometryException("Cannot set representative point of an empty geometry.");
    if (!contains(dp))
      throw new InvalidGeometryOperationException("The direct position (" + dp + ") is not contained by this geometry");
    if (m_representativePoint == null) {
      m_representativePoint = dp.getCopy();
    } else {
      m_representativePoint.set(dp);
    }
  }

  /**
   * Recomputes the centroid even when a point is already set, overwriting the existing object in
   * place.
   */
  public void initializeRepresentativePoint() throws InvalidGeometryException {
    if (isEmpty())
      throw new InvalidGeometryException("Cannot initialize representative point of an empty geometry.");
    if (m_representativePoint == null) {
      m_representativePoint = CentroidUtilities.calculateCentroid(this);
    } else {
      m_representativePoint.set(CentroidUtilities.calculateCentroid(this));
    }
  }

  public boolean zSet() {
    if (isEmpty())
      return false;
    boolean bZSet = false;
    Iterator<ICurve> iter;
    // The loop test runs before each step and the update stores the current curve's result, so the
    // scan stops right after the first curve whose zSet is true; for curves answering false, true,
    // false only two are checked.
    for (iter = iterator(); iter.hasNext() && !bZSet; bZSet = iter.next().zSet())
      ;
    return bZSet;
  }

  public boolean zAllSet() {
    if (isEmpty())
      return false;
    boolean bZAllSet = true;
    Iterator<ICurve> iter;
    // Stops at the first curve whose zAllSet is false. An empty collection returns false, not the
    // vacuous true.
    for (iter = iterator(); iter.hasNext() && bZAllSet; bZAllSet = iter.next().zAllSet())
      ;
    return bZAllSet;
  }

  public boolean mSet() {
    if (isEmpty())
      return false;
    boolean bMSet = false;
    Iterator<ICurve> iter;
    for (iter = iterator(); iter.hasNext() && !bMSet; bMSet = iter.next().mSet())
      ;
    return bMSet;
  }

  public boolean mAllSet() {
    if (isEmpty())
      return false;
    boolean bMAllSet = true;
    Iterator<ICurve> iter;
    for (iter = iterator(); iter.hasNext() && bMAllSet; bMAllSet = iter.next().mAllSet())
      ;
    return bMAllSet;
  }

  public int getDimension() {
    return 1;
  }

  /**
   * Built once by extending an envelope with each curve's envelope and then cached; a copy is
   * returned so callers cannot change the cache.
   */
  public Envelope getEnvelope() {
    if (m_envelope == null) {
      m_envelope = new Envelope(getSpatialInfo());
      for (ICurve c : this) {
        m_envelope.extend(c.getEnvelope());
      }
    }
    return m_envelope.getCopy();
  }

  public boolean isEmpty() {
    return m_curveList.isEmpty();
  }

  public GeometryType getType() {
    return GeometryType.MULTI_CURVE;
  }

  public boolean contains(DirectPosition dp) {
    if (isEmpty()) {
      return false;
    }
    boolean bContains = false;
    // Stops at the first curve that contains the position.
    for (Iterator<ICurve> iter = iterator(); iter.hasNext() && bContains == false; bContains = iter.next().contains(dp))
      ;
    return bContains;
  }
  
  /**
   * A set of curves has no area or perimeter, so both are zero in meter-based units.
   */
  public Area getArea(ComputationType ct) {
    return new Area(0, AreaUnit.SQUARE_METER, ct);
  }
  
  public Length getPerimeter(ComputationType ct) {
    return new Length(0, LinearUnit.METER, ct);
  }
}
