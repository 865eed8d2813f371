package com.zalberio.midev.geometry.operations.cartesian.intersects;

import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.ILineString;

/**
 * Planar test whether a position lies on a line string, within the tolerance of its spatial info.
 */
public final class LineIntersectsPoint {

  private LineIntersectsPoint() {
  }

  public static boolean intersects(ILineString line, DirectPosition dp) {
    // Without spatial info the tolerance is 0, and only eps allows any slack.
    double tolerance = line.getSpatialInfo() == null ? 0 : line.getSpatialInfo().getTolerance();
    int n = line.getControlPointCount();
    DirectPosition a = new DirectPosition();
    DirectPosition b = new DirectPosition();
    for (int i = 0; i < n; i++) {
      line.getControlPoint(i, b);
      // The first vertex is compared directly, so a one-point line can still match. After that,
      // each segment runs from the previous vertex to this one.
      double d = i == 0 ? Math.hypot(dp.getX() - b.getX(), dp.getY() - b.getY()) : segmentDistance(dp, a, b);
      // a relative epsilon absorbs the rounding of the projection onto the segment
      double eps = 1e-12 * Math.max(1, Math.max(Math.abs(dp.getX()), Math.abs(dp.getY())));
      // For example, at x = 1e6 eps is 1e-6.
      if (d <= tolerance + eps) {
        return true;
      }
      // a keeps the previous vertex for the next segment.
      a.set(b);
    }
    return false;
  }

  private static double segmentDistance(DirectPosition p, DirectPosition a, DirectPosition b) {
    double dx = b.getX() - a.getX();
    double dy = b.getY() - a.getY();
    double len2 = dx * dx + dy * dy;
    // A zero-length segment gives t = 0. The clamp keeps the foot of the projection on the
    // segment, not on its extension.
    double t = len2 == 0 ? 0 : ((p.getX() - a.getX()) * dx + (p.getY() - a.getY()) * dy) / len2;
    t = Math.max(0, Math.min(1, t));
    return Math.hypot(p.getX() - (a.getX() + t * dx), p.getY() - (a.getY() + t * dy));
  }
}
