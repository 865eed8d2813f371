package com.zalberio.midev.geometry;

import com.zalberio.midev.geometry.operations.JTSGeometryConverter;
import com.zalberio.midev.unit.ComputationType;

import org.locationtech.jts.algorithm.Centroid;
import org.locationtech.jts.algorithm.InteriorPoint;
import org.locationtech.jts.geom.Coordinate;

/**
 * Centroids and related label positions of geometries.
 */
public final class CentroidUtilities {

  private CentroidUtilities() {
  }

  /**
   * @return the centroid of the parts of the highest dimension: the area centroid of polygons, the
   *         length-weighted centroid of curves, the mean of points.
   */
  public static DirectPosition calculateCentroid(IGeometry geom) {
    // An empty geometry is rejected before conversion, since it has no centroid to return.
    if (geom.isEmpty())
      throw new InvalidGeometryException("Cannot calculate the centroid of an empty geometry.");
    Coordinate c = Centroid.getCentroid(JTSGeometryConverter.toJTS(geom));
    return new DirectPosition(c.getX(), c.getY());
  }

  /**
   * @return a position inside the geometry (inside the area for polygons, on a curve for curves).
   */
  public static DirectPosition calculateInteriorPoint(IGeometry geom) {
    if (geom.isEmpty())
      throw new InvalidGeometryException("Cannot calculate an interior point of an empty geometry.");
    // Unlike the centroid, which can fall in a hole or outside a concave shape, the JTS interior
    // point lies inside the geometry.
    Coordinate c = InteriorPoint.getInteriorPoint(JTSGeometryConverter.toJTS(geom));
    return new DirectPosition(c.getX(), c.getY());
  }

  /**
   * @return the curve of the greatest (cartesian) length, or null when there is none.
   */
  public static ICurve getLongestCurve(IMultiCurve multiCurve) {
    ICurve longest = null;
    // Starting at -1 lets the first curve win even at zero length. On equal lengths the earlier
    // curve is kept, and an empty multi-curve returns null.
    double longestLength = -1;
    for (ICurve c : multiCurve) {
      double length = c.getLength(ComputationType.CARTESIAN).getValue();
      if (length > longestLength) {
        longest = c;
        longestLength = length;
      }
    }
    return longest;
  }

  /**
   * Only x and y are averaged, so the z and m of the inputs are dropped.
   */
  public static DirectPosition getMidpoint(DirectPosition dp1, DirectPosition dp2) {
    return new DirectPosition((dp1.getX() + dp2.getX()) / 2, (dp1.getY() + dp2.getY()) / 2);
  }
}
