/*
 * Models a closed curve that bounds an area, built from one or more curve segments held by Curve.
 * The ring's area is measured over the control points of its line-string form, and its perimeter
 * is its curve length. reverse and both getCopy methods build new Ring objects and leave this one
 * unchanged. getCopy(CoordSys) swaps only the coordinate system in the spatial info.
 */
package com.zalberio.midev.geometry.impl;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.geometry.IRing;
import com.zalberio.midev.geometry.MeasurementUtilities;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.unit.Area;
import com.zalberio.midev.unit.AreaUnit;
import com.zalberio.midev.unit.ComputationType;
import com.zalberio.midev.unit.Length;

import java.util.ArrayList;
import java.util.List;

/**
 * A closed curve bounding an area.
 */
public class Ring extends Curve implements IRing {

  public Ring(SpatialInfo si, CurveSegment segment) {
    super(si, segment);
  }

  public Ring(SpatialInfo si, List<CurveSegment> segments) {
    super(si, segments);
  }

  public GeometryType getType() {
    return GeometryType.RING;
  }

  /**
   * @return a ring running the other way: the segments in reverse order, each reversed.
   */
  public Ring reverse() {
    List<CurveSegment> reversed = new ArrayList<CurveSegment>(getCurveSegmentCount());
    for (int i = getCurveSegmentCount() - 1; i >= 0; i--) {
      // Both the segment order and each segment are flipped, so the new ring starts where this one
      // ended. The cast narrows what reverse returns back to CurveSegment.
      reversed.add((CurveSegment) getCurveSegment(i).reverse());
    }
    return new Ring(getSpatialInfo(), reversed);
  }

  /**
   * @return the area enclosed by the ring.
   */
  public Area getArea(ComputationType ct) {
    // The result is always reported in square meters and carries the same computation type that
    // was used to measure it.
    return new Area(MeasurementUtilities.area(getCoordSys(), asLineString().getControlPoints(), ct), AreaUnit.SQUARE_METER, ct);
  }

  public Length getPerimeter(ComputationType ct) {
    // A ring is closed, so its perimeter is its whole curve length.
    return getLength(ct);
  }

  public Ring getCopy() {
    return new Ring(getSpatialInfo(), copySegments(null));
  }

  public Ring getCopy(CoordSys csys) {
    // Only the coordinate system changes; the z unit and the tolerance length are taken from this
    // ring's spatial info. The same csys is passed to copySegments.
    return new Ring(new SpatialInfo(csys, getSpatialInfo().getZUnit(), getSpatialInfo().getToleranceLength()), copySegments(csys));
  }
}
