/*
 * Models a linear curve segment as an ordered list of control points, with its coordinate system,
 * z unit and tolerance taken from a SpatialInfo. Lengths are computed by MeasurementUtilities and
 * cached separately for spherical and cartesian computation. Start and end distances chain through
 * the left sibling segment, so each segment's distance range continues where the previous one
 * ends. Copies and linear conversion build new LineString instances over a new
 * DirectPositionArray, and area and perimeter are always reported as zero.
 */
package com.zalberio.midev.geometry.impl;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.util.CoordSysUtilities;
import com.zalberio.midev.geometry.CurveInterpolationType;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.geometry.ICurveSegment;
import com.zalberio.midev.geometry.IDirectPositionList;
import com.zalberio.midev.geometry.ILineString;
import com.zalberio.midev.geometry.InvalidComputationTypeException;
import com.zalberio.midev.geometry.MeasurementUtilities;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.operations.cartesian.intersects.LineIntersectsPoint;
import com.zalberio.midev.unit.Area;
import com.zalberio.midev.unit.AreaUnit;
import com.zalberio.midev.unit.ComputationType;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;

public class LineString extends CurveSegment implements ILineString {
  
  public LineString(SpatialInfo si, IDirectPositionList dpa) {
    this(si, dpa, null);
  }

  public LineString(SpatialInfo si, IDirectPositionList ptList, Envelope bounds) {
    super(si, ptList, bounds);
  }
  
  public LineString(SpatialInfo si) {
    this(si, new DirectPositionArray(1));
  }
  
  /**
   * The first call for a computation type computes the length and stores it in the matching field,
   * and later calls return that stored value; any type other than SPHERICAL or CARTESIAN throws.
   */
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
  private Length m_sphericalLength = null;
  private Length m_cartesianLength = null;

  public LineString getCopy() {
    return getCopy(getCoordSys());
  }

  /**
   * When the target system is equivalent, the SpatialInfo and current envelope are reused.
   * Otherwise the copied points are transformed, a new SpatialInfo keeps the z unit and tolerance,
   * and the bounds are passed as null because the old envelope no longer fits the moved points.
   */
  public LineString getCopy(CoordSys csys) {
    SpatialInfo si = getSpatialInfo();
    DirectPositionArray dpa = new DirectPositionArray(super.getControlPoints());
    Envelope bounds;
    if (!csys.equivalent(getCoordSys())) {
      dpa.change(getCoordSys().createCoordTransform(csys));
      si = new SpatialInfo(csys, getSpatialInfo().getZUnit(), getSpatialInfo().getToleranceLength());
      bounds = null;
    } else {
      bounds = getEnvelope();
    }
    return new LineString(si, dpa, bounds);
  }

  /**
   * Recurses through left siblings, so for segments of lengths 5, 3 and 2 the third segment starts
   * at 8 and ends at 10. A segment with no left sibling starts at 0, in the coordinate system's
   * linear unit or in meters when there is none.
   */
  public Length getStartDistance(ComputationType ct) {
    ICurveSegment cs;
    Length len;
    if ((cs = super.getLeftSibling()) != null)
      len = cs.getEndDistance(ct);
    else {
      LinearUnit lu = CoordSysUtilities.getLinearUnit(super.getCoordSys());
      if (lu == null) {
        lu = LinearUnit.METER;
      }
      len = new Length(0, lu, ct);
    }
    
    return len;
  }

  public Length getEndDistance(ComputationType ct) {
    LinearUnit lu = CoordSysUtilities.getLinearUnit(super.getCoordSys());
    if (lu == null) {
      lu = LinearUnit.METER;
    }
    // Both the start distance and the length are converted to the same unit before adding, so a
    // sibling that reports in another unit still sums correctly.
    double distance = getStartDistance(ct).getValue(lu);
    distance += getLength(ct).getValue(lu);
    return new Length(distance, lu, ct);
  }

  public DirectPosition getPointForDistance(Length len) {
    return MeasurementUtilities.getPointAtDistance(this, len);
  }

  public LineString asLineString() {
    return new LineString(getSpatialInfo(), new DirectPositionArray(super.getControlPoints()));
  }

  public LineString asLineString(Length maxSpacing, Length maxOffset) {
    // a linestring is already linear, so there is nothing to desegment
    return asLineString();
  }

  /**
   * The reversed copy keeps the same SpatialInfo but is built without bounds.
   */
  public LineString reverse() {
    return new LineString(getSpatialInfo(), super.getControlPoints().reverse());
  }

  public CurveInterpolationType getInterpolationType() {
    return CurveInterpolationType.LINEAR;
  }

  public GeometryType getType() {
    return GeometryType.LINE_STRING;
  }

  public boolean isLinear() {
    return true;
  }
  
  public boolean isTransient() {
    return false;
  }

  /**
   * Containment is decided by the cartesian line-point intersection test.
   */
  public boolean contains(DirectPosition dp) {
    return LineIntersectsPoint.intersects(this, dp);
  }
  
  /**
   * A curve has no area, so zero is returned in square meters whatever the coordinate units are.
   */
  public Area getArea(ComputationType ct) {
    return new Area(0, AreaUnit.SQUARE_METER, ct);
  }
  
  public Length getPerimeter(ComputationType ct) {
    return new Length(0, LinearUnit.METER, ct);
  }
}
