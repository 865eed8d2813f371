package com.zalberio.midev.geometry.operations;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.GeodeticDatum;
import com.zalberio.midev.coordsys.GeographicCoordSys;
import com.zalberio.midev.coordsys.parser.LegacyProjectionParser;
import com.zalberio.midev.coordsys.util.CoordSysUtilities;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.impl.Point;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.unit.Offset;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.operation.buffer.BufferOp;
import org.locationtech.jts.operation.buffer.BufferParameters;

/**
 * Buffers and clipping of geometries and envelopes, in the coordinate system of the geometry; long/lat
 * ones are buffered in a transverse mercator centred on them, so the distance holds on the ground.
 */
public final class GeometryOperations {

  private GeometryOperations() {
  }

  /**
   * @return the area within the distance of the geometry; round ends and joins are drawn with
   *         quadrantSegments segments per quarter circle.
   */
  public static IFeatureGeometry buffer(IFeatureGeometry geom, Offset distance, int quadrantSegments) {
    // In long/lat a distance in degrees would not stand for a fixed ground distance, so the buffer
    // is drawn in a local metric projection and then taken back.
    if (isLongLat(geom.getCoordSys())) {
      CoordSys local = localProjection((GeographicCoordSys) geom.getCoordSys(), geom.getEnvelope());
      // The local system counts as projected, so this call runs the planar branch. Its result is
      // converted back to the geometry's system.
      return buffer(geom.getCopy(local), distance, quadrantSegments).getCopy(geom.getCoordSys());
    }
    double d = toCoordSysUnits(distance, geom.getCoordSys());
    // d is in the system's coordinate units. quadrantSegments goes to JTS unchanged.
    Geometry buffered = BufferOp.bufferOp(JTSGeometryConverter.toJTS(geom), d, quadrantSegments);
    return JTSGeometryConverter.fromJTS(buffered, geom.getSpatialInfo());
  }

  /**
   * @return a copy of the envelope grown by the distance on every side.
   */
  public static Envelope bufferEnvelope(Envelope env, Offset distance) {
    if (isLongLat(env.getCoordSys())) {
      // on the ground, the buffer of a long/lat box reaches farthest around its corners
      Envelope result = new Envelope(env.getSpatialInfo());
      // The result starts empty and grows by the envelope of each corner's buffer.
      for (DirectPosition corner : new DirectPosition[] {env.getLowerLeft(), env.getUpperRight(),
          new DirectPosition(env.getLLX(), env.getURY()), new DirectPosition(env.getURX(), env.getLLY())}) {
        Point point = new Point(env.getSpatialInfo(), corner);
        result.extend(buffer(point, distance, BufferParameters.DEFAULT_QUADRANT_SEGMENTS).getEnvelope());
      }
      return result;
    }
    double d = toCoordSysUnits(distance, env.getCoordSys());
    // Planar case, for example: d = 10 grows (0,0)-(100,50) to (-10,-10)-(110,60).
    return new Envelope(env.getLLX() - d, env.getLLY() - d, env.getURX() + d, env.getURY() + d, env.getSpatialInfo());
  }

  /**
   * @return the part of the geometry inside the envelope (the envelope is taken into the geometry's
   *         system first); the geometry itself when it lies wholly inside.
   */
  public static IFeatureGeometry clip(IFeatureGeometry geom, Envelope env) {
    Envelope clipEnv = env;
    // The envelope is converted only when both systems are known and not equivalent. If either is
    // null, it is taken as is.
    if (env.getCoordSys() != null && geom.getCoordSys() != null && !env.getCoordSys().equivalent(geom.getCoordSys())) {
      clipEnv = env.getCopy(geom.getSpatialInfo());
    }
    // Returns the same instance, not a copy.
    if (clipEnv.contains(geom.getEnvelope())) {
      return geom;
    }
    // The JTS Envelope takes (x1, x2, y1, y2), hence the order LLX, URX, LLY, URY.
    Geometry clipPolygon = new GeometryFactory().toGeometry(
        new org.locationtech.jts.geom.Envelope(clipEnv.getLLX(), clipEnv.getURX(), clipEnv.getLLY(), clipEnv.getURY()));
    Geometry clipped = JTSGeometryConverter.toJTS(geom).intersection(clipPolygon);
    return JTSGeometryConverter.fromJTS(clipped, geom.getSpatialInfo());
  }

  private static boolean isLongLat(CoordSys cs) {
    // A GeographicCoordSys that carries a projection is not long/lat. This is what keeps the
    // recursive call in buffer from looping.
    return cs instanceof GeographicCoordSys && !CoordSysUtilities.isProjected(cs);
  }

  /**
   * @return a transverse mercator in meters on the datum of the long/lat system, centred on the envelope.
   */
  private static CoordSys localProjection(GeographicCoordSys longLat, Envelope env) {
    GeodeticDatum datum = longLat.getGeodeticDatumOperation().getGeodeticDatum();
    // The first two parameters are the envelope centre. For example, x from 10 to 12 and y from 40
    // to 44 gives 11 and 42.
    double[] params = {(env.getLLX() + env.getURX()) / 2, (env.getLLY() + env.getURY()) / 2, 1, 0, 0};
    return new GeographicCoordSys("Local transverse mercator", null, null, longLat.getGeodeticDatumOperation(),
        longLat.getAngularUnit(),
        LegacyProjectionParser.create(8, LinearUnit.METER, datum.getEllipsoid(), datum.getPrimeMeridian(), params));
  }

  /**
   * @return the distance as a number of coordinate units of the system.
   */
  static double toCoordSysUnits(Offset distance, CoordSys cs) {
    // Meters per unit are measured between (0,0) and (1,0). For example, a system in feet gives
    // 0.3048, so 100 m becomes about 328.08 units.
    double metersPerUnit = CoordSysUtilities.cartesianDistance(cs, new DirectPosition(0, 0), new DirectPosition(1, 0), LinearUnit.METER);
    return distance.getValue(LinearUnit.METER) / metersPerUnit;
  }
}
