package com.zalberio.midev.geometry.operations;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.util.CoordSysUtilities;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.unit.Offset;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.operation.buffer.BufferOp;

/**
 * Buffers and clipping of geometries and envelopes, in the coordinate system of the geometry.
 */
public final class GeometryOperations {

  private GeometryOperations() {
  }

  /**
   * @return the area within the distance of the geometry; round ends and joins are drawn with
   *         quadrantSegments segments per quarter circle.
   */
  public static IFeatureGeometry buffer(IFeatureGeometry geom, Offset distance, int quadrantSegments) {
    double d = toCoordSysUnits(distance, geom.getCoordSys());
    Geometry buffered = BufferOp.bufferOp(JTSGeometryConverter.toJTS(geom), d, quadrantSegments);
    return JTSGeometryConverter.fromJTS(buffered, geom.getSpatialInfo());
  }

  /**
   * @return a copy of the envelope grown by the distance on every side.
   */
  public static Envelope bufferEnvelope(Envelope env, Offset distance) {
    double d = toCoordSysUnits(distance, env.getCoordSys());
    return new Envelope(env.getLLX() - d, env.getLLY() - d, env.getURX() + d, env.getURY() + d, env.getSpatialInfo());
  }

  /**
   * @return the part of the geometry inside the envelope (the envelope is taken into the geometry's
   *         system first); the geometry itself when it lies wholly inside.
   */
  public static IFeatureGeometry clip(IFeatureGeometry geom, Envelope env) {
    Envelope clipEnv = env;
    if (env.getCoordSys() != null && geom.getCoordSys() != null && !env.getCoordSys().equivalent(geom.getCoordSys())) {
      clipEnv = env.getCopy(geom.getSpatialInfo());
    }
    if (clipEnv.contains(geom.getEnvelope())) {
      return geom;
    }
    Geometry clipPolygon = new GeometryFactory().toGeometry(
        new org.locationtech.jts.geom.Envelope(clipEnv.getLLX(), clipEnv.getURX(), clipEnv.getLLY(), clipEnv.getURY()));
    Geometry clipped = JTSGeometryConverter.toJTS(geom).intersection(clipPolygon);
    return JTSGeometryConverter.fromJTS(clipped, geom.getSpatialInfo());
  }

  /**
   * @return the distance as a number of coordinate units of the system.
   */
  static double toCoordSysUnits(Offset distance, CoordSys cs) {
    double metersPerUnit = CoordSysUtilities.cartesianDistance(cs, new DirectPosition(0, 0), new DirectPosition(1, 0), LinearUnit.METER);
    return distance.getValue(LinearUnit.METER) / metersPerUnit;
  }
}
