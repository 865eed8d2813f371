/*
 * Converts the SDK's geometries to JTS geometries and back, so that planar operations can run on
 * JTS. toJTS dispatches on the geometry type: curves become line strings, polygons get closed
 * linear rings, and legacy shapes go through their polygon, curve or rectangle forms. fromJTS maps
 * JTS results back onto a spatial info. Points stay points, lines become multi-curves, areas
 * become multi-polygons and mixed collections become multi-feature geometries. Only x, y and z
 * cross over; m values are not carried.
 */
package com.zalberio.midev.geometry.operations;

import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.ICurve;
import com.zalberio.midev.geometry.IDirectPositionList;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.IGeometry;
import com.zalberio.midev.geometry.ILegacyArc;
import com.zalberio.midev.geometry.ILegacyEllipse;
import com.zalberio.midev.geometry.ILegacyRoundedRectangle;
import com.zalberio.midev.geometry.ILegacyText;
import com.zalberio.midev.geometry.IMultiCurve;
import com.zalberio.midev.geometry.IMultiFeatureGeometry;
import com.zalberio.midev.geometry.IMultiPoint;
import com.zalberio.midev.geometry.IMultiPolygon;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.geometry.IPolygon;
import com.zalberio.midev.geometry.IRectangle;
import com.zalberio.midev.geometry.IRing;
import com.zalberio.midev.geometry.ICurveSegment;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.UnsupportedGeometryOperationException;
import com.zalberio.midev.geometry.impl.Curve;
import com.zalberio.midev.geometry.impl.DirectPositionArray;
import com.zalberio.midev.geometry.impl.FeatureGeometry;
import com.zalberio.midev.geometry.impl.LineString;
import com.zalberio.midev.geometry.impl.MultiCurve;
import com.zalberio.midev.geometry.impl.MultiFeatureGeometry;
import com.zalberio.midev.geometry.impl.MultiPoint;
import com.zalberio.midev.geometry.impl.MultiPolygon;
import com.zalberio.midev.geometry.impl.Point;
import com.zalberio.midev.geometry.impl.Polygon;
import com.zalberio.midev.geometry.impl.Ring;
import com.zalberio.midev.util.PrivateAPI;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryCollection;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LinearRing;

/**
 * Carries the SDK's geometries to JTS and back, so that the planar operations can run on JTS.
 * Curves go over as their line strings and the legacy shapes as their polygons or curves.
 */
@PrivateAPI
public final class JTSGeometryConverter {

  /**
   * One factory with JTS defaults (floating precision, SRID 0) serves every conversion to JTS.
   */
  private static final GeometryFactory FACTORY = new GeometryFactory();

  private JTSGeometryConverter() {
  }

  public static Geometry toJTS(IGeometry g) {
    switch (g.getType()) {
      case POINT:
        return FACTORY.createPoint(toCoordinate(((IPoint) g).getDirectPosition()));
      case MULTI_POINT:
        return FACTORY.createMultiPointFromCoords(toCoordinates(((IMultiPoint) g).getPositions()));
      case LINE_STRING:
        return FACTORY.createLineString(toCoordinates(((ICurveSegment) g).asLineString().getControlPoints()));
      case CURVE:
      case RING:
        // A ring on its own becomes an open-typed line string, not an area. Only rings reached
        // through a polygon become linear rings, via toRing.
        return FACTORY.createLineString(toCoordinates(((ICurve) g).asLineString().getControlPoints()));
      case POLYGON:
        return toJTS((IPolygon) g);
      case MULTI_CURVE: {
        List<org.locationtech.jts.geom.LineString> lines = new ArrayList<org.locationtech.jts.geom.LineString>();
        // Each curve becomes one line string through its line-string form, keeping the order of
        // the multi-curve.
        for (ICurve c : (IMultiCurve) g) {
          lines.add(FACTORY.createLineString(toCoordinates(c.asLineString().getControlPoints())));
        }
        return FACTORY.createMultiLineString(lines.toArray(new org.locationtech.jts.geom.LineString[0]));
      }
      case MULTI_POLYGON: {
        List<org.locationtech.jts.geom.Polygon> polygons = new ArrayList<org.locationtech.jts.geom.Polygon>();
        for (IPolygon p : (IMultiPolygon) g) {
          polygons.add(toJTS(p));
        }
        return FACTORY.createMultiPolygon(polygons.toArray(new org.locationtech.jts.geom.Polygon[0]));
      }
      // The legacy shapes have no JTS form of their own, so each is converted through its polygon
      // or curve form; text is converted as its rectangle.
      case RECTANGLE:
        return toJTS(((IRectangle) g).asMultiPolygon());
      case ROUNDED_RECTANGLE:
        return toJTS(((ILegacyRoundedRectangle) g).asMultiPolygon());
      case ELLIPSE:
        return toJTS(((ILegacyEllipse) g).asMultiPolygon());
      case LEGACY_ARC:
        return toJTS(((ILegacyArc) g).asMultiCurve());
      case LEGACY_TEXT:
        return toJTS(((ILegacyText) g).getRectangle());
      case MULTI_FEATURE_GEOMETRY: {
        List<Geometry> parts = new ArrayList<Geometry>();
        for (IFeatureGeometry part : (IMultiFeatureGeometry) g) {
          // Nested parts are converted recursively, so a part that is itself a collection becomes
          // a nested JTS collection.
          parts.add(toJTS(part));
        }
        return FACTORY.createGeometryCollection(parts.toArray(new Geometry[0]));
      }
      default:
        // Any type not listed above stops the operation instead of producing a partial geometry.
        throw new UnsupportedGeometryOperationException("Unsupported geometry type " + g.getType());
    }
  }

  private static org.locationtech.jts.geom.Polygon toJTS(IPolygon p) {
    LinearRing shell = toRing(p.getExteriorRing());
    List<LinearRing> holes = new ArrayList<LinearRing>();
    // Holes keep the order of the interior-ring iterator.
    for (Iterator<IRing> iter = p.getInteriorRingIterator(); iter.hasNext();) {
      holes.add(toRing(iter.next()));
    }
    return FACTORY.createPolygon(shell, holes.toArray(new LinearRing[0]));
  }

  private static LinearRing toRing(IRing ring) {
    Coordinate[] coords = toCoordinates(ring.asLineString().getControlPoints());
    // JTS refuses a linear ring that is not closed, so the first point is appended when the ends
    // differ in x/y. For example, corners (0,0),(1,0),(1,1),(0,1) become five coordinates ending
    // in (0,0). An empty ring is left empty.
    if (coords.length > 0 && !coords[0].equals2D(coords[coords.length - 1])) {
      Coordinate[] closed = new Coordinate[coords.length + 1];
      System.arraycopy(coords, 0, closed, 0, coords.length);
      // A new Coordinate is used so that the closing point is not the same object as the first
      // point.
      closed[coords.length] = new Coordinate(coords[0]);
      coords = closed;
    }
    return FACTORY.createLinearRing(coords);
  }

  public static Coordinate toCoordinate(DirectPosition dp) {
    // Without a z, the two-argument JTS Coordinate is used, whose z is NaN.
    return dp.zSet() ? new Coordinate(dp.getX(), dp.getY(), dp.getZ()) : new Coordinate(dp.getX(), dp.getY());
  }

  public static DirectPosition toDirectPosition(Coordinate c) {
    DirectPosition dp = new DirectPosition(c.getX(), c.getY());
    // The z is passed on as it stands, so a two-dimensional coordinate passes NaN.
    dp.setZ(c.getZ());
    return dp;
  }

  private static Coordinate[] toCoordinates(IDirectPositionList dpl) {
    Coordinate[] coords = new Coordinate[dpl.size()];
    // One scratch position is handed to getDirectPosition for every index. Each Coordinate is
    // built from fresh numbers, so none of them refers to that scratch position.
    DirectPosition dp = new DirectPosition();
    for (int i = 0; i < coords.length; i++) {
      coords[i] = toCoordinate(dpl.getDirectPosition(i, dp));
    }
    return coords;
  }

  private static DirectPositionArray toPositions(Coordinate[] coords) {
    DirectPositionArray dpa = new DirectPositionArray(coords.length);
    for (Coordinate c : coords) {
      dpa.add(toDirectPosition(c));
    }
    return dpa;
  }

  /**
   * @return the JTS geometry as a feature geometry of the spatial info: a point, multi-point,
   *         multi-curve, multi-polygon, or a multi-feature geometry for mixed collections.
   */
  public static FeatureGeometry fromJTS(Geometry g, SpatialInfo si) {
    if (g instanceof org.locationtech.jts.geom.Point) {
      // An empty JTS point has no coordinate to read, so it becomes a multi-point with no
      // positions.
      if (g.isEmpty()) {
        return new MultiPoint(si, toPositions(g.getCoordinates()));
      }
      return new Point(si, toDirectPosition(g.getCoordinate()));
    }
    if (g instanceof org.locationtech.jts.geom.MultiPoint) {
      return new MultiPoint(si, toPositions(g.getCoordinates()));
    }
    // A single line string reports one geometry, so it also becomes a multi-curve holding one
    // curve. Each part is wrapped as a curve of one line string.
    if (g instanceof org.locationtech.jts.geom.LineString || g instanceof org.locationtech.jts.geom.MultiLineString) {
      List<Curve> curves = new ArrayList<Curve>();
      for (int i = 0; i < g.getNumGeometries(); i++) {
        curves.add(new Curve(si, new LineString(si, toPositions(g.getGeometryN(i).getCoordinates()))));
      }
      return new MultiCurve(si, curves);
    }
    if (g instanceof org.locationtech.jts.geom.Polygon || g instanceof org.locationtech.jts.geom.MultiPolygon) {
      List<Polygon> polygons = new ArrayList<Polygon>();
      for (int i = 0; i < g.getNumGeometries(); i++) {
        // For a Polygon, getGeometryN(0) is the polygon itself; for a MultiPolygon, every part is
        // a polygon, so the cast holds.
        org.locationtech.jts.geom.Polygon p = (org.locationtech.jts.geom.Polygon) g.getGeometryN(i);
        // Empty parts are dropped, so an empty JTS result gives a multi-polygon with no polygons.
        if (p.isEmpty()) {
          continue;
        }
        List<Ring> holes = new ArrayList<Ring>();
        for (int h = 0; h < p.getNumInteriorRing(); h++) {
          holes.add(new Ring(si, new LineString(si, toPositions(p.getInteriorRingN(h).getCoordinates()))));
        }
        // JTS ring coordinates are closed, so each ring here repeats its first point at the end.
        polygons.add(new Polygon(si, new Ring(si, new LineString(si, toPositions(p.getExteriorRing().getCoordinates()))), holes));
      }
      return new MultiPolygon(si, polygons);
    }
    // This test must stay after the multi types, because JTS MultiPoint, MultiLineString and
    // MultiPolygon are all GeometryCollection subclasses.
    if (g instanceof GeometryCollection) {
      List<FeatureGeometry> parts = new ArrayList<FeatureGeometry>();
      for (int i = 0; i < g.getNumGeometries(); i++) {
        // Each part is converted on its own, so a single point in a collection stays a point,
        // while a line becomes a one-curve multi-curve.
        parts.add(fromJTS(g.getGeometryN(i), si));
      }
      return new MultiFeatureGeometry(si, parts);
    }
    // Reached only by JTS types that match none of the checks above.
    throw new UnsupportedGeometryOperationException("Unsupported geometry type " + g.getGeometryType());
  }
}
