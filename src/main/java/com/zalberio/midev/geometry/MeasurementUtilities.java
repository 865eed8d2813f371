package com.zalberio.midev.geometry;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.Ellipsoid;
import com.zalberio.midev.coordsys.GeographicCoordSys;
import com.zalberio.midev.coordsys.transform.CoordTransform;
import com.zalberio.midev.coordsys.util.CoordSysUtilities;
import com.zalberio.midev.geometry.impl.LineString;
import com.zalberio.midev.geometry.impl.MultiCurve;
import com.zalberio.midev.unit.AngularUnit;
import com.zalberio.midev.unit.ComputationType;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.util.MathUtil;

/**
 * Lengths, distances and areas of positions of a coordinate system. CARTESIAN measures work on the
 * coordinates as they are (long/lat degrees taken on the great-circle sphere); SPHERICAL measures
 * work on long/lat of the coordinate system's own ellipsoid (geodesic distances, areas on the
 * authalic sphere). Engineering systems have no ellipsoid and are always measured CARTESIAN.
 */
public final class MeasurementUtilities {

  private MeasurementUtilities() {
  }

  public static Length length(LineString ls, ComputationType ct) {
    return new Length(length(ls.getCoordSys(), ls.getControlPoints(), ct), LinearUnit.METER, ct);
  }

  public static Length length(MultiCurve mc, ComputationType ct) {
    double meters = 0;
    for (ICurve c : mc) {
      // Each curve is converted to meters before summing, so curves reported in different units
      // add up.
      meters += c.getLength(ct).getValue(LinearUnit.METER);
    }
    return new Length(meters, LinearUnit.METER, ct);
  }

  /**
   * @return the position at the given distance from the start of the line, measured with the
   *         computation type of the length (CARTESIAN when it has none); the last position when the
   *         distance is beyond the end.
   */
  public static DirectPosition getPointAtDistance(LineString ls, Length len) {
    ComputationType ct = len.getComputationType() == null ? ComputationType.CARTESIAN : len.getComputationType();
    CoordSys cs = ls.getCoordSys();
    // Distance is spent segment by segment; remaining is what is left after the segments already
    // passed.
    double remaining = len.getValue(LinearUnit.METER);
    IDirectPositionList pts = ls.getControlPoints();
    // Position 0 is read without a size check, so the line needs at least one position.
    DirectPosition prev = pts.getDirectPosition(0, new DirectPosition());
    DirectPosition next = new DirectPosition();
    for (int i = 1; i < pts.size(); i++) {
      pts.getDirectPosition(i, next);
      double d = distance(cs, prev, next, ct);
      // The point falls in this segment, including exactly on next.
      if (remaining <= d) {
        // f is the fraction of the segment to walk: remaining 3 of d 4 gives 0.75, three quarters
        // from prev to next. A zero-length segment gives 0 instead of 0/0.
        double f = d == 0 ? 0 : remaining / d;
        // Interpolation is linear in coordinates even when d is geodesic. Only x and y are set, so
        // z and m are dropped.
        return new DirectPosition(prev.getX() + f * (next.getX() - prev.getX()), prev.getY() + f * (next.getY() - prev.getY()));
      }
      remaining -= d;
      prev.set(next);
    }
    // Past the end, or with a single position, this returns the last position. prev was allocated
    // in this call, so returning it shares nothing.
    return prev;
  }

  /**
   * @return the length in meters of the path through the positions.
   */
  public static double length(CoordSys cs, IDirectPositionList pts, ComputationType ct) {
    checkComputationType(ct);
    // SPHERICAL applies only to geographic systems; other systems are measured cartesian even when
    // SPHERICAL is asked for.
    boolean spherical = ct == ComputationType.SPHERICAL && cs instanceof GeographicCoordSys;
    // Built once, before the loop, instead of once per position.
    CoordTransform toLongLat = spherical ? longLatTransform(cs) : null;
    double meters = 0;
    DirectPosition prev = new DirectPosition();
    DirectPosition next = new DirectPosition();
    for (int i = 0; i < pts.size(); i++) {
      pts.getDirectPosition(i, next);
      if (spherical) {
        // Transformed in place, so prev also holds long/lat in degrees, which is what
        // geodesicDistance takes.
        toLongLat.transform(next, next);
      }
      // The first position only seeds prev; fewer than two positions give 0.
      if (i > 0) {
        meters += spherical ? geodesicDistance(getEllipsoid(cs), prev.getX(), prev.getY(), next.getX(), next.getY())
            : CoordSysUtilities.cartesianDistance(cs, prev, next, LinearUnit.METER);
      }
      // set copies the values, so prev and next never become the same object.
      prev.set(next);
    }
    return meters;
  }

  /**
   * @return the distance in meters between two positions of the coordinate system.
   */
  public static double distance(CoordSys cs, DirectPosition p1, DirectPosition p2, ComputationType ct) {
    checkComputationType(ct);
    // Same rule as length: geodesic only for SPHERICAL on a geographic system, cartesian
    // otherwise.
    if (ct == ComputationType.SPHERICAL && cs instanceof GeographicCoordSys) {
      CoordTransform toLongLat = longLatTransform(cs);
      DirectPosition ll1 = toLongLat.transform(p1, new DirectPosition());
      DirectPosition ll2 = toLongLat.transform(p2, new DirectPosition());
      return geodesicDistance(getEllipsoid(cs), ll1.getX(), ll1.getY(), ll2.getX(), ll2.getY());
    }
    return CoordSysUtilities.cartesianDistance(cs, p1, p2, LinearUnit.METER);
  }

  /**
   * @return the area in square meters enclosed by a ring given by its positions (closed or not).
   */
  public static double area(CoordSys cs, IDirectPositionList ring, ComputationType ct) {
    checkComputationType(ct);
    int n = ring.size();
    // Fewer than three positions enclose no area.
    if (n < 3) {
      return 0;
    }
    DirectPosition[] pts = new DirectPosition[n];
    for (int i = 0; i < n; i++) {
      // A fresh position per entry, because the array keeps them all.
      pts[i] = ring.getDirectPosition(i, new DirectPosition());
    }
    if (ct == ComputationType.SPHERICAL && cs instanceof GeographicCoordSys) {
      CoordTransform toLongLat = longLatTransform(cs);
      for (DirectPosition p : pts) {
        // Changed in place; the array belongs to this call.
        toLongLat.transform(p, p);
      }
      return authalicArea(getEllipsoid(cs), pts);
    }
    // one coordinate unit in meters, squared
    double unit = CoordSysUtilities.cartesianDistance(cs, new DirectPosition(0, 0), new DirectPosition(1, 0), LinearUnit.METER);
    // The shoelace area is in square coordinate units, and the squared unit turns it into square
    // meters: area 2 with a unit of 1000 m gives 2,000,000 m². abs drops the orientation.
    return Math.abs(signedArea(pts)) * unit * unit;
  }

  /**
   * @return the shoelace area of the positions in coordinate units, positive when they
   *         run counter-clockwise.
   */
  static double signedArea(DirectPosition[] pts) {
    // The ring is closed through (i + 1) % n, so a repeated closing point adds zero. The square
    // (0,0),(1,0),(1,1),(0,1) sums to 2 and gives area 1.
    double sum = 0;
    int n = pts.length;
    for (int i = 0; i < n; i++) {
      DirectPosition a = pts[i];
      DirectPosition b = pts[(i + 1) % n];
      sum += a.getX() * b.getY() - b.getX() * a.getY();
    }
    return sum / 2;
  }

  private static void checkComputationType(ComputationType ct) {
    // Any other type, null included, is rejected.
    if (ct != ComputationType.CARTESIAN && ct != ComputationType.SPHERICAL) {
      throw new InvalidComputationTypeException(ct);
    }
  }

  private static CoordTransform longLatTransform(CoordSys cs) {
    GeographicCoordSys gcs = (GeographicCoordSys) cs;
    // Long/lat in degrees on the source's own datum operation, as geodesicDistance and
    // authalicArea expect.
    GeographicCoordSys longLat = new GeographicCoordSys(null, null, null, gcs.getGeodeticDatumOperation(), AngularUnit.DEGREE, null);
    return cs.createCoordTransform(longLat);
  }

  private static Ellipsoid getEllipsoid(CoordSys cs) {
    return ((GeographicCoordSys) cs).getGeodeticDatumOperation().getGeodeticDatum().getEllipsoid();
  }

  private static double semiMajorMeters(Ellipsoid e) {
    // The axis is taken in meters, so every distance and area comes out in meters.
    return LinearUnit.convert(e.getSemiMajorAxis(), e.getAxisUnit(), LinearUnit.METER);
  }

  /**
   * Geodesic distance on the ellipsoid (Vincenty's inverse formula; the mean-radius great circle
   * where it does not converge, near antipodal points).
   */
  static double geodesicDistance(Ellipsoid ellipsoid, double lon1, double lat1, double lon2, double lat2) {
    double a = semiMajorMeters(ellipsoid);
    double f = ellipsoid.getFlattening();
    double b = a * (1 - f);
    double L = Math.toRadians(lon2 - lon1);
    double u1 = Math.atan((1 - f) * Math.tan(Math.toRadians(lat1)));
    double u2 = Math.atan((1 - f) * Math.tan(Math.toRadians(lat2)));
    double sinU1 = Math.sin(u1), cosU1 = Math.cos(u1), sinU2 = Math.sin(u2), cosU2 = Math.cos(u2);
    double lambda = L;
    // At most 200 iterations. If lambda does not settle (near-antipodal points), the spherical
    // fallback after the loop is used.
    for (int iter = 0; iter < 200; iter++) {
      double sinLambda = Math.sin(lambda), cosLambda = Math.cos(lambda);
      double sinSigma = Math.sqrt(Math.pow(cosU2 * sinLambda, 2) + Math.pow(cosU1 * sinU2 - sinU1 * cosU2 * cosLambda, 2));
      // Coincident points give distance 0, and this also avoids dividing by sinSigma below.
      if (sinSigma == 0) {
        return 0;
      }
      double cosSigma = sinU1 * sinU2 + cosU1 * cosU2 * cosLambda;
      double sigma = Math.atan2(sinSigma, cosSigma);
      double sinAlpha = cosU1 * cosU2 * sinLambda / sinSigma;
      double cos2Alpha = 1 - sinAlpha * sinAlpha;
      // cos2Alpha is 0 on an equatorial path, where the division would be by zero, so cos2SigmaM
      // is taken as 0.
      double cos2SigmaM = cos2Alpha == 0 ? 0 : cosSigma - 2 * sinU1 * sinU2 / cos2Alpha;
      double C = f / 16 * cos2Alpha * (4 + f * (4 - 3 * cos2Alpha));
      double lambdaPrev = lambda;
      lambda = L + (1 - C) * f * sinAlpha * (sigma + C * sinSigma * (cos2SigmaM + C * cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)));
      // Converged once lambda moves less than 1e-12 radians, about 6 micrometres at the earth's
      // radius.
      if (Math.abs(lambda - lambdaPrev) < 1e-12) {
        double uSq = cos2Alpha * (a * a - b * b) / (b * b);
        double A = 1 + uSq / 16384 * (4096 + uSq * (-768 + uSq * (320 - 175 * uSq)));
        double B = uSq / 1024 * (256 + uSq * (-128 + uSq * (74 - 47 * uSq)));
        double deltaSigma = B * sinSigma * (cos2SigmaM + B / 4 * (cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)
            - B / 6 * cos2SigmaM * (-3 + 4 * sinSigma * sinSigma) * (-3 + 4 * cos2SigmaM * cos2SigmaM)));
        return b * A * (sigma - deltaSigma);
      }
    }
    // Fallback: haversine on a sphere of mean radius (2a + b) / 3.
    double phi1 = Math.toRadians(lat1), phi2 = Math.toRadians(lat2);
    double h = Math.pow(Math.sin((phi2 - phi1) / 2), 2) + Math.cos(phi1) * Math.cos(phi2) * Math.pow(Math.sin(L / 2), 2);
    // min(1, ...) keeps rounding above 1 from making asin return NaN.
    return 2 * (2 * a + b) / 3 * Math.asin(Math.min(1, Math.sqrt(h)));
  }

  /**
   * Area of a long/lat ring (degrees) on the sphere of the ellipsoid's authalic radius, with the
   * latitudes taken as authalic latitudes.
   */
  private static double authalicArea(Ellipsoid ellipsoid, DirectPosition[] pts) {
    double a = semiMajorMeters(ellipsoid);
    double e = ellipsoid.getEccentricity();
    double qp = authalicQ(e, Math.PI / 2);
    // r2 is the square of the authalic radius; for a sphere (e = 0) qp is 2 and r2 is a².
    double r2 = a * a * qp / 2;
    int n = pts.length;
    // the sine of each position's authalic latitude, once a position
    double[] sinBeta = new double[n];
    for (int i = 0; i < n; i++) {
      // Clipping keeps rounding from pushing the ratio outside [-1, 1]; at a pole the ratio is
      // exactly 1.
      sinBeta[i] = MathUtil.clip(authalicQ(e, Math.toRadians(pts[i].getY())) / qp, -1, 1);
    }
    double sum = 0;
    for (int i = 0; i < n; i++) {
      DirectPosition p1 = pts[i];
      DirectPosition p2 = pts[(i + 1) % n];
      double dLon = Math.toRadians(p2.getX() - p1.getX());
      // dLon is wrapped into [-π, π] so an edge across the antimeridian takes the short way: 179°
      // to -179° is +2°, not -358°.
      if (dLon > Math.PI) {
        dLon -= 2 * Math.PI;
      } else if (dLon < -Math.PI) {
        dLon += 2 * Math.PI;
      }
      // Each edge adds dLon·(2 + sinβ1 + sinβ2); half the sum times r2 is the enclosed area.
      sum += dLon * (2 + sinBeta[i] + sinBeta[(i + 1) % n]);
    }
    // abs makes the area the same for either ring direction.
    return Math.abs(sum * r2 / 2);
  }

  private static double authalicQ(double e, double phi) {
    double sinPhi = Math.sin(phi);
    // On a sphere the limit is 2 sin φ, and the general formula would divide by zero in 1 / (2e).
    if (e == 0) {
      return 2 * sinPhi;
    }
    double e2 = e * e;
    return (1 - e2) * (sinPhi / (1 - e2 * sinPhi * sinPhi) - 1 / (2 * e) * Math.log((1 - e * sinPhi) / (1 + e * sinPhi)));
  }
}
