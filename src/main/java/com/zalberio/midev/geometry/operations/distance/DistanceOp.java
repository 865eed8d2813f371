package com.zalberio.midev.geometry.operations.distance;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.geometry.MeasurementUtilities;
import com.zalberio.midev.geometry.operations.JTSGeometryConverter;
import com.zalberio.midev.unit.ComputationType;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryCollection;
import org.locationtech.jts.geom.GeometryFactory;

/**
 * Distance from a point to the edge of a geometry: the boundary of its areas, or the curves and
 * points themselves. The nearest edge position is found in the plane of the geometry's coordinate
 * system; the distance between the two positions is then measured with the computation type.
 */
public final class DistanceOp {

  /**
   * A distance and the two positions it runs between: the point (left) and the nearest edge
   * position (right), both in the point's coordinate system.
   */
  public static final class Result {
    private final Length m_length;
    private final Pair<DirectPosition, DirectPosition> m_pts;

    Result(Length length, Pair<DirectPosition, DirectPosition> pts) {
      m_length = length;
      m_pts = pts;
    }

    public Length getLength() {
      return m_length;
    }

    public Pair<DirectPosition, DirectPosition> getPts() {
      return m_pts;
    }
  }

  private DistanceOp() {
  }

  public static Length distanceToEdge(IPoint point, IFeatureGeometry geom, ComputationType ct) {
    return distanceToEdgePoint(point, geom, ct).getLength();
  }

  /**
   * For a point inside an area: the distance to the area's boundary.
   */
  public static Length distanceToEdgeInside(IPoint point, IFeatureGeometry geom, ComputationType ct) {
    return distanceToEdgePointInside(point, geom, ct).getLength();
  }

  /**
   * For a point inside an area: the distance to the area's boundary and the nearest boundary
   * position.
   */
  public static Result distanceToEdgePointInside(IPoint point, IFeatureGeometry geom, ComputationType ct) {
    // The same computation as distanceToEdgePoint. Whether the point lies inside is not checked.
    return distanceToEdgePoint(point, geom, ct);
  }

  public static Result distanceToEdgePoint(IPoint point, IFeatureGeometry geom, ComputationType ct) {
    CoordSys cs = geom.getCoordSys();
    // The point is converted only when the geometry has a system that differs from the point's.
    // With no geometry system, the point is used as is.
    IPoint p = cs == null || cs.equivalent(point.getCoordSys()) ? point : point.getCopy(cs);
    // Areas are replaced by their boundary, so a point inside gets its distance to the edge, not
    // 0.
    Geometry edges = edges(JTSGeometryConverter.toJTS(geom));
    Coordinate[] nearest = org.locationtech.jts.operation.distance.DistanceOp.nearestPoints(
        JTSGeometryConverter.toJTS(p), edges);
    DirectPosition from = p.getDirectPosition();
    // nearest[1] lies on the edges, the second argument. Its z is dropped.
    DirectPosition to = new DirectPosition(nearest[1].getX(), nearest[1].getY());
    // Measured in the geometry's system, or in the point's when the geometry has none.
    double meters = MeasurementUtilities.distance(cs == null ? point.getCoordSys() : cs, from, to, ct);
    // An identity test: true only when the point was converted. The edge position is then taken
    // back, so both ends of the pair are in the point's system.
    if (p != point) {
      to = cs.createCoordTransform(point.getCoordSys()).transform(to, new DirectPosition());
    }
    return new Result(new Length(meters, LinearUnit.METER, ct), Pair.of(point.getDirectPosition(), to));
  }

  /**
   * @return the boundary of the areal parts and the other parts as they are.
   */
  private static Geometry edges(Geometry g) {
    // A MultiPolygon gets its boundary in one step. Other collections are split, so their areas
    // lose their interiors while lines and points stay.
    if (g instanceof GeometryCollection && !(g instanceof org.locationtech.jts.geom.MultiPolygon)) {
      List<Geometry> parts = new ArrayList<Geometry>();
      for (int i = 0; i < g.getNumGeometries(); i++) {
        parts.add(edges(g.getGeometryN(i)));
      }
      // buildGeometry picks the narrowest JTS type that fits the parts.
      return new GeometryFactory().buildGeometry(parts);
    }
    return g.getDimension() == 2 ? g.getBoundary() : g;
  }
}
