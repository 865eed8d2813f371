package com.zalberio.midev.geometry;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.geometry.impl.Rectangle;

/**
 * Conversions between coordinate systems and ring orientation.
 */
public final class GeometryUtilities {

  /**
   * The direction in which a ring runs.
   */
  public enum Orientation {
    CLOCKWISE,
    COUNTER_CLOCKWISE
  }

  private GeometryUtilities() {
  }

  /**
   * @return the geometry itself when it is already in the coordinate system (or either is
   *         unknown), else a copy converted into it.
   */
  public static IFeatureGeometry convertIfNecessary(IFeatureGeometry geom, CoordSys coordSys) {
    // A null geometry or an unknown system on either side returns the input itself. equivalent(),
    // not equals(), decides, so equivalent systems cause no copy.
    if (geom == null || coordSys == null || geom.getCoordSys() == null || coordSys.equivalent(geom.getCoordSys())) {
      return geom;
    }
    return geom.getCopy(coordSys);
  }

  /**
   * @return the orientation of the ring, from the sign of its area.
   */
  public static Orientation orientation(IRing ring) {
    // A closing point that repeats the first one adds a zero term to the shoelace sum, so closed
    // and open rings give the same sign.
    IDirectPositionList pts = ring.asLineString().getControlPoints();
    DirectPosition[] positions = new DirectPosition[pts.size()];
    for (int i = 0; i < positions.length; i++) {
      positions[i] = pts.getDirectPosition(i, new DirectPosition());
    }
    // A zero area, as for a degenerate ring, counts as COUNTER_CLOCKWISE.
    return MeasurementUtilities.signedArea(positions) < 0 ? Orientation.CLOCKWISE : Orientation.COUNTER_CLOCKWISE;
  }

  /**
   * @return the envelope as a rectangle of its spatial info.
   */
  public static IFeatureGeometry convertToFeatureGeometry(Envelope env) {
    // Only the x and y of the corners reach the rectangle.
    return new Rectangle(env.getSpatialInfo(), env.getLowerLeft(), env.getUpperRight());
  }
}
