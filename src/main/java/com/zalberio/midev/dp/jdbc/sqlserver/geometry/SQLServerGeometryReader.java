/*
 * Decodes a little-endian serialized spatial value, either geometry or geography, into the
 * library's feature geometry objects. The public read path takes the SRID, validates it, consumes
 * a version byte, and then reads a properties byte that selects one of three layouts: a single
 * point, a single two-point segment, or a general layout of point, figure and shape tables. The
 * tables are read in order: points, then figures that index into the points, then shapes that
 * index into the figures and into their parent shapes, each checked as it is read. The root
 * shape's geometry type then picks a builder. That builder slices the point list per figure and
 * the figure list per shape, using the next entry's offset as the end bound. The reader's only
 * state is the spatial info and the geography flag, both final, so one instance can decode many
 * values in turn.
 */
package com.zalberio.midev.dp.jdbc.sqlserver.geometry;

import com.zalberio.midev.dp.jdbc.sqlserver.SQLServerDataAccessException;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.IDirectPositionList;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.MValue;
import com.zalberio.midev.geometry.SpatialInfo;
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
import com.zalberio.midev.util.ArgumentValidator;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public final class SQLServerGeometryReader {

    /**
     * Attached to every geometry built here, and used by validateSRID to look up the EPSG codes
     * the coordinate system accepts.
     */
    private final SpatialInfo m_spatialInfo;
    /**
     * When true, points are stored latitude first and range-checked, the SRID must fall in a fixed
     * range, and an SRID of -1 makes read return null.
     */
    private final boolean m_isGeography;

    public SQLServerGeometryReader(final SpatialInfo spatialInfo, boolean isGeography) {
        m_spatialInfo = spatialInfo;
        m_isGeography = isGeography;
    }

    public IFeatureGeometry read(final byte[] data) {
        // ByteBuffer.wrap shares the array rather than copying it, and reading starts at index 0.
        ByteBuffer buf = ByteBuffer.wrap(data);
        return read(buf);
    }

    public IFeatureGeometry read(final ByteBuffer buf) {
        // Sets the order on the caller's buffer, where it persists after the call; every read
        // advances the buffer's position, so the buffer must sit at the first byte of the value.
        buf.order(ByteOrder.LITTLE_ENDIAN);
        // The first four bytes hold the SRID.
        int srid = buf.getInt();
        // a geography with srid = -1 has no srid and yields no geometry
        if (m_isGeography && srid == -1) {
            return null;
        }
        // Validated before the rest of the value is read, so a bad SRID throws after only the SRID
        // has been consumed.
        validateSRID(srid);
        // Consuming the version byte leaves the position at the properties byte that readGeometry
        // reads next.
        GeometrySerializationVersion.isSupportedVersion(buf.get()); // result is not checked
        return readGeometry(buf);
    }

    private FeatureGeometry readGeometry(ByteBuffer buf) {
        byte serializationProperties = buf.get();
        // The single-point layout holds exactly one point and no counts or tables, so a stroke
        // figure and a shape are synthesized to feed the common builder.
        if (SerializationProperties.isSinglePoint(serializationProperties)) {
            IDirectPositionList points = readPoints(buf, 1, serializationProperties);
            Figure[] figures = readStrokeFigures();
            Shape[] shapes = readStrokeShapes(GeometryType.POINT);
            return readGeometry(points, figures, shapes);
        } else if (SerializationProperties.isSingleLineSegment(serializationProperties)) {
            // The single-segment layout holds exactly two points and likewise carries no figure or
            // shape tables.
            IDirectPositionList points = readPoints(buf, 2, serializationProperties);
            Figure[] figures = readStrokeFigures();
            Shape[] shapes = readStrokeShapes(GeometryType.LINE_STRING);
            return readGeometry(points, figures, shapes);
        } else {
            // In the general layout each table is preceded by its count: point count and points,
            // figure count and figures, then shape count and shapes.
            int numOfPoints = buf.getInt();
            IDirectPositionList points = readPoints(buf, numOfPoints, serializationProperties);
            int figureCount = buf.getInt();
            Figure[] figures = readFigures(buf, numOfPoints, figureCount);
            // The shape count is read while the arguments are evaluated, so it is consumed after
            // the figures and before readShapes reads any shape record.
            Shape[] shapes = readShapes(buf, buf.getInt(), figureCount, serializationProperties);
            return readGeometry(points, figures, shapes);
        }
    }

    /**
     * Only the root shape's type decides the result type. A POLYGON root also goes to
     * readMultiPolygon, so it comes back as a multipolygon with one member, and a LINE_STRING root
     * comes back as a MultiCurve.
     */
    private FeatureGeometry readGeometry(IDirectPositionList points, Figure[] figures, Shape[] shapes) {
        Shape shape = shapes[0];
        GeometryType geoType = shape.getGeometryType();
        switch (shape.getGeometryType()) {
            case GEOMETRY_COLLECTION:
                return readGeometryCollection(points, figures, shapes);
            case MULTI_POLYGON:
                return readMultiPolygon(points, figures, shapes);
            case MULTI_LINE_STRING:
                return readMultiLineString(points, figures, shapes);
            case MULTI_POINT:
                return readMultiPoint(points, figures, shapes);
            case POLYGON:
                return readMultiPolygon(points, figures, shapes);
            case LINE_STRING:
                return readLineString(points, figures, shape);
            case POINT:
                return readPoint(points, figures, shape);
            // These types are recognized but not converted, so they throw instead of falling
            // through to the generic error.
            case CIRCULAR_STRING:
            case COMPOUND_CURVE:
            case CURVE_POLYGON:
            case FULL_GLOBE:
                throw new SQLServerDataAccessException("SqlServerEx_UnsupportedGeometry", geoType.name());
            default:
                throw new SQLServerDataAccessException("SqlServerEx_InvalidGeometryVersion", geoType.name());
        }
    }

    private FeatureGeometry readPoint(IDirectPositionList points, Figure[] figures, Shape shape) {
        // An empty point is represented by NaN coordinates rather than by null.
        if (isEmptyStructure(points, figures, shape)) {
            return new Point(m_spatialInfo, new DirectPosition(Double.NaN, Double.NaN));
        } else {
            // The shape's figure offset selects a stroke figure, whose point offset selects the
            // single point; for example, figure offsets [0, 1] with a shape figure offset of 1
            // yield point index 1.
            final int figureOffSet = shape.getFigureOffset();
            // Both offsets are checked against zero and the table size before they are used as
            // indexes.
            ArgumentValidator.assertNotOutOfRangeMinimum("figureOffSet", figureOffSet, 0.0);
            ArgumentValidator.assertNotOutOfRangeStrictMaximum("figureOffSet", figureOffSet, figures.length);
            Figure figure = figures[figureOffSet];
            if (!figure.getFigureAttributes().equals(FigureAttributes.STROKE)) {
                throw new SQLServerDataAccessException("SqlServerEx_InvalidGeometry");
            }
            final int pointOffset = figure.getPointOffset();
            ArgumentValidator.assertNotOutOfRangeMinimum("pointOffset", pointOffset, 0.0);
            ArgumentValidator.assertNotOutOfRangeStrictMaximum("pointOffset", pointOffset, points.size());
            DirectPosition tmp = new DirectPosition();
            // The returned position is kept rather than tmp itself, so the call may either fill
            // the given object or return another one.
            tmp = points.getDirectPosition(pointOffset, tmp);
            return new Point(m_spatialInfo, tmp);
        }
    }

    private FeatureGeometry readMultiPoint(IDirectPositionList points, Figure[] figures, Shape[] shapes) {
        if (isEmptyStructure(points, figures, shapes[0])) {
            return new MultiPoint(m_spatialInfo);
        } else {
            // A non-empty multipoint must have exactly one point per figure and more shapes than
            // figures, as when a root is followed by one shape per point. For example, 3 points, 3
            // figures and 4 shapes pass, and the whole point list becomes the multipoint.
            if (shapes.length > figures.length && points.size() == figures.length) {
                return new MultiPoint(m_spatialInfo, points);
            } else {
                throw new SQLServerDataAccessException("SqlServerEx_InvalidGeometry");
            }
        }
    }


    private FeatureGeometry readLineString(IDirectPositionList points, Figure[] figures, Shape shape) {
        // The empty case and the normal case both return a MultiCurve; a non-empty line needs at
        // least two points in the whole list.
        if (isEmptyStructure(points, figures, shape)) {
            return new MultiCurve(m_spatialInfo);
        } else if (figures == null || points == null || (points.size() < 2)) {
            throw new SQLServerDataAccessException("SqlServerEx_InvalidGeometry");
        } else {
            final int figureOffSet = shape.getFigureOffset();
            ArgumentValidator.assertNotOutOfRangeMinimum("figureOffSet", figureOffSet, 0.0);
            ArgumentValidator.assertNotOutOfRangeStrictMaximum("figureOffSet", figureOffSet, figures.length);
            Figure figure = figures[figureOffSet];
            if (!figure.getFigureAttributes().equals(FigureAttributes.STROKE)) {
                throw new SQLServerDataAccessException("SqlServerEx_InvalidGeometry");
            }
            final int pointOffset = figure.getPointOffset();
            ArgumentValidator.assertNotOutOfRangeStrictMaximum("pointOffset", pointOffset, points.size());
            ArgumentValidator.assertNotOutOfRangeMinimum("pointOffset", pointOffset, 0.0);
            // The curve takes the points from the figure's offset up to the next figure's offset
            // minus one, or up to the last point when the figure is the last one.
            return new MultiCurve(m_spatialInfo, readCurve(getFigurePoints(points, figures, figureOffSet)));
        }
    }

    private Polygon readPolygon(IDirectPositionList points, Figure[] figures,
                                Shape[] shapes, int shapeIndex) {
        Ring outerRing = null;
        List<Ring> innerRings = new ArrayList<Ring>();
        // The shape owns the figures from its own figure offset up to the next shape's offset
        // minus one. For example, shapes at figure offsets 0, 0 and 2 with four figures give shape
        // 1 figures 0 to 1 and shape 2 figures 2 to 3.
        for (int index = shapes[shapeIndex].getFigureOffset();
             index <= indexOfLastFigure(figures, shapeIndex, shapes); index++) {
            switch (figures[index].getFigureAttributes()) {
                case INTERIOR_RING:
                    innerRings.add(parseRing(getFigurePoints(points, figures, index), figures));
                    break;
                // If several exterior rings fall in the range, each replaces the previous one, so
                // the last one read is used.
                case EXTERIOR_RING:
                    outerRing = parseRing(getFigurePoints(points, figures, index), figures);
                    break;
                default:
                    throw new SQLServerDataAccessException("SqlServerEx_InvalidGeometry");
            }
        }
        Polygon polygon = null;
        // The constructor is chosen by whether any interior rings were found.
        if (innerRings.isEmpty()) {
            polygon = new Polygon(m_spatialInfo, outerRing);
        } else {
            polygon = new Polygon(m_spatialInfo, outerRing, innerRings);
        }
        return polygon;
    }

    private FeatureGeometry readMultiPolygon(IDirectPositionList points, Figure[] figures,
                                             Shape[] shapes) {
        // Serves both MULTI_POLYGON and POLYGON roots. Every shape whose type is POLYGON becomes
        // one member, including shape 0 when the root is itself a polygon; the list capacity is
        // only a sizing hint.
        if (isEmptyStructure(points, figures, shapes[0])) {
            return new MultiPolygon(m_spatialInfo);
        } else {
            List<Polygon> polygonList = new ArrayList<Polygon>(shapes.length - 1);
            for (int index = 0; index < shapes.length; index++) {
                if (shapes[index].getGeometryType().equals(GeometryType.POLYGON)) {
                    polygonList.add(readPolygon(points, figures, shapes, index));
                }
            }
            return new MultiPolygon(m_spatialInfo, polygonList);
        }

    }

    private FeatureGeometry readGeometryCollection(IDirectPositionList points, Figure[] figures,
                                                   Shape[] shapes) {
        if (isEmptyStructure(points, figures, shapes[0])) {
            return new MultiFeatureGeometry(m_spatialInfo);
        } else {
            List<FeatureGeometry> geoms = new ArrayList<FeatureGeometry>();
            // Index 0 is the collection root, so only its children are read; a child polygon is
            // wrapped in its own MultiPolygon.
            for (int index = 1; index < shapes.length; index++) {
                Shape shape = shapes[index];
                switch (shape.getGeometryType()) {
                    case POLYGON:
                        geoms.add(new MultiPolygon(m_spatialInfo,
                                readPolygon(points, figures, shapes, index)));
                        break;
                    case LINE_STRING:
                        geoms.add(readLineString(points, figures, shape));
                        break;
                    case POINT:
                        geoms.add(readPoint(points, figures, shape));
                        break;
                    // Nested multi or collection shapes inside a collection are rejected here.
                    default:
                        throw new SQLServerDataAccessException("SqlServerEx_InvalidGeometry");
                }
            }
            return new MultiFeatureGeometry(m_spatialInfo, geoms);
        }
    }

    private FeatureGeometry readMultiLineString(IDirectPositionList points, Figure[] figures,
                                                Shape[] shapes) {
        if (isEmptyStructure(points, figures, shapes[0])) {
            return new MultiCurve(m_spatialInfo);
        } else if (shapes.length <= figures.length) {
            throw new SQLServerDataAccessException("SqlServerEx_InvalidGeometry");
        } else {
            List<Curve> lineStrings = new ArrayList<Curve>(figures.length);

            for (Shape shape : shapes) {
                // The MULTI_LINE_STRING root is skipped by this type test, so only the child lines
                // become curves.
                if (shape.getGeometryType().equals(GeometryType.LINE_STRING)) {
                    lineStrings.add(readCurve(getFigurePoints(points, figures, shape.getFigureOffset())));
                    //if there is points offset out of range, index out of exception
                }
            }
            return new MultiCurve(m_spatialInfo, lineStrings);

        }
    }

    private boolean isEmptyStructure(IDirectPositionList points, Figure[] figures, Shape shape) {
        // Null points and figures come from zero counts in readPoints and readFigures. The
        // single-point and single-segment layouts therefore never count as empty, since they
        // always supply points and a figure.
        if ((points == null) && (figures == null) && (shape != null) &&
                (shape.getFigureOffset() == -1) && (shape.getParentOffset() == -1)) {
            return true;
        }
        return false;
    }

    private Curve readCurve(IDirectPositionList points) {
        // Each curve is a single line string segment over the given points.
        return new Curve(m_spatialInfo, new LineString(m_spatialInfo, points));
    }

    private Ring parseRing(IDirectPositionList points, Figure[] figures) {
        return new Ring(m_spatialInfo, new LineString(m_spatialInfo, points));
    }

    /**
     * Copies one figure's contiguous run of points. For example, figure offsets [0, 4] over 7
     * points give figure 0 points 0 to 3 and figure 1 points 4 to 6.
     */
    private IDirectPositionList getFigurePoints(IDirectPositionList points, Figure[] figures,
                                                int figureOffSet) {
        int indexOfLastPoint = indexOfLastPoint(points,
                figureOffSet, figures);
        IDirectPositionList figurePoints = new DirectPositionArray();
        DirectPosition tmp = new DirectPosition();
        for (int index = figures[figureOffSet].getPointOffset();
             index <= indexOfLastPoint; index++) {
            tmp = points.getDirectPosition(index, tmp);
            figurePoints.add(tmp);

        }
        return figurePoints;
    }

    private IDirectPositionList readPoints(ByteBuffer buf, int numOfPoints,
                                           byte serializationProperties) {
        // Returning null for zero points is what isEmptyStructure tests for.
        if (numOfPoints == 0) {
            return null;
        }
        double[] x = new double[numOfPoints];
        double[] y = new double[numOfPoints];
        // All X/Y pairs come first; any Z values and M values follow as separate blocks of
        // numOfPoints doubles each.
        for (int n = 0; n < numOfPoints; n++) {
            if (m_isGeography) {
                // Geography stores latitude before longitude, so the pair is swapped into y and x.
                double lat = buf.getDouble();
                ArgumentValidator.assertNotOutOfRange("latitude",
                        lat, -90.0, 90.0);
                y[n] = lat;
                double longi = buf.getDouble();
                ArgumentValidator.assertNotOutOfRange("longitude",
                        longi, -15069.0, 15069.0);
                x[n] = longi;
            } else {
                x[n] = buf.getDouble();
                y[n] = buf.getDouble();
            }

        }
        double[] z = null;
        // The properties byte says whether a Z block follows the coordinate pairs.
        if (SerializationProperties.hasZ(serializationProperties)) {
            z = new double[numOfPoints];
            for (int n = 0; n < numOfPoints; n++) {
                z[n] = buf.getDouble();
            }
        }
        MValue[] m = null;
        // An M block, if flagged, comes after the Z block, which is why the two loops run in this
        // order.
        if (SerializationProperties.hasM(serializationProperties)) {
            m = new MValue[numOfPoints];
            for (int n = 0; n < numOfPoints; n++) {
                m[n] = new MValue(buf.getDouble());
            }
        }
        return new DirectPositionArray(x, y, z, m, numOfPoints);
    }

    /**
     * Each figure record is one attribute byte followed by a four-byte point offset; null is
     * returned for zero figures.
     */
    private Figure[] readFigures(ByteBuffer buf, int numOfPoints, int numOfFigures) {
        if (numOfFigures == 0) {
            return null;
        }
        byte figureAttribute = buf.get();
        int pointOffset = buf.getInt();
        // The first figure must start at point 0, so the figures cover the point list from its
        // beginning.
        if (pointOffset != 0) {
            throw new SQLServerDataAccessException("SqlServerEx_InvalidGeometry");
        }
        Figure[] result = new Figure[numOfFigures];
        result[0] = new Figure(pointOffset,
                FigureAttributes.fromValue(figureAttribute));
        for (int n = 1; n < numOfFigures; n++) {
            byte currentAttribute = buf.get();
            int currentOffSet = buf.getInt();
            // Each later offset must be strictly greater than the previous one and below the point
            // count, so every figure owns at least one point. For example, with 5 points the
            // offsets 0, 2, 4 pass but 0, 2, 2 throw.
            if (!isValidPointOffSet(currentOffSet, pointOffset,
                    numOfPoints)) {
                throw new SQLServerDataAccessException("SqlServerEx_InvalidGeometry");
            }
            result[n] = new Figure(currentOffSet,
                    FigureAttributes.fromValue(currentAttribute));
            pointOffset = currentOffSet;
        }
        return result;
    }

    private boolean isValidPointOffSet(int currentPointOffSet, int previousPointSet, int numOfPoints) {
        return ((currentPointOffSet >= 0) &&
                (currentPointOffSet < numOfPoints) &&
                (currentPointOffSet > previousPointSet));
    }

    /**
     * The root shape is read first. An empty root, with figure offset -1, returns at once and
     * leaves the remaining slots of the array null.
     */
    private Shape[] readShapes(ByteBuffer buf, int numOfShapes, int figureCount, byte serializationProperties) {
        Shape shape = readShape(buf);
        Shape[] result = new Shape[numOfShapes];
        result[0] = shape;
        if (shape.getFigureOffset() == -1) {
            return result;
        }
        // A collection root must be followed by at least one child shape.
        if (shape.getGeometryType().equals(GeometryType.GEOMETRY_COLLECTION) && numOfShapes == 1) {
            throw new SQLServerDataAccessException("SqlServerEx_InvalidGeometry");
        }
        // Child shapes are read only for a root without a parent; otherwise only the root slot is
        // filled.
        if (shape.getParentOffset() == -1) {
            return readShapes(buf, result, figureCount);
        } else {
            return result;
        }
    }

    private Shape[] readShapes(ByteBuffer buf, Shape[] shapes, int figureCount) {
        boolean empty = shapes[0].isEmpty();
        // Each child's figure offset is compared with the root's offset, since this variable is
        // not updated inside the loop.
        int preFigureOffSet = shapes[0].getFigureOffset();
        int shapeCount = shapes.length;
        for (int n = 1; n < shapes.length; n++) {
            Shape currentShape = readShape(buf);
            shapes[n] = currentShape;
            // The flag stays true only if the root and every child report isEmpty, and in that
            // case the whole value is rejected.
            empty &= currentShape.isEmpty();
            if (!isValidFigureOffSet(currentShape.getFigureOffset(), preFigureOffSet, figureCount)) {
                throw new SQLServerDataAccessException("SqlServerEx_InvalidGeometry");
            } else if ((currentShape.getParentOffset() < 0) || (currentShape.getParentOffset() >= shapeCount)) {
                throw new SQLServerDataAccessException("SqlServerEx_InvalidGeometry");
            } else {
                final Shape parentShape = shapes[currentShape.getParentOffset()];
                validateParent(parentShape, currentShape);
            }
        }
        if (empty) {
            throw new SQLServerDataAccessException("SqlServerEx_InvalidGeometry");
        }
        return shapes;
    }

    private void validateParent(final Shape parentShape, final Shape childShape) {
        // A collection parent accepts any child, a multipolygon accepts only polygons, and a
        // multilinestring accepts only line strings. Any other parent must be a multipoint with a
        // point child.
        if (!parentShape.getGeometryType().equals(GeometryType.GEOMETRY_COLLECTION)) {
            if (parentShape.getGeometryType().equals(GeometryType.MULTI_POLYGON)) {
                if (!childShape.getGeometryType().equals(GeometryType.POLYGON)) {
                    throw new SQLServerDataAccessException("SqlServerEx_InvalidGeometry");
                }
            } else if (parentShape.getGeometryType().equals(GeometryType.MULTI_LINE_STRING)) {
                if (!childShape.getGeometryType().equals(GeometryType.LINE_STRING)) {
                    throw new SQLServerDataAccessException("SqlServerEx_InvalidGeometry");
                }
            } else if (!parentShape.getGeometryType().equals(GeometryType.MULTI_POINT) ||
                    !childShape.getGeometryType().equals(GeometryType.POINT)) {
                throw new SQLServerDataAccessException("SqlServerEx_InvalidGeometry");
            }
        }
    }

    private void validateSRID(int srid) {
        // For geography the SRID must fall inside this fixed inclusive range.
        if ((m_isGeography) && !((srid >= 4120) && (srid <= 4999))) {
            throw new SQLServerDataAccessException("SqlServerEx_InvalidSRID", srid);
        }
        //SRID 0 is not checked against the coordinate system
        if ((srid != 0) && !m_spatialInfo.getCoordSys().getCodes().contains("EPSG", String.valueOf(srid))) {
            throw new SQLServerDataAccessException("SqlServerEx_InvalidSRID", srid);
        }
    }

    private Figure[] readStrokeFigures() {
        // A single stroke figure starting at point 0 covers all the points of the single-point and
        // single-segment layouts.
        final Figure[] figures = {
                new Figure(0, FigureAttributes.STROKE),
        };
        return figures;
    }

    private Shape[] readStrokeShapes(GeometryType geometryType) {
        Shape[] shapes = new Shape[1];
        switch (geometryType) {
            case LINE_STRING:
                // Built with the same argument order as readShape, so the -1 and 0 line up with
                // the fields that isEmptyStructure and the builders read.
                shapes[0] = new Shape(-1, 0, GeometryType.LINE_STRING);
                break;
            case POINT:
                shapes[0] = new Shape(-1, 0, GeometryType.POINT);
                break;
            default:
                throw new SQLServerDataAccessException("SqlServerEx_InvalidGeometry");
        }
        return shapes;
    }

    private boolean isValidFigureOffSet(int currentFigureOffSet,
                                        int preFigureOffSet, int numOfFigures) {
        // An offset is valid if it is -1, or if it is at least the previous offset and below the
        // figure count. For example, with 3 figures and a previous offset of 0, the values -1 and
        // 2 pass while 3 and -2 fail.
        return ((currentFigureOffSet != -1 && currentFigureOffSet < preFigureOffSet)
                || (currentFigureOffSet >= numOfFigures) || (currentFigureOffSet < -1)) ? false : true;
    }

    private Shape readShape(ByteBuffer buf) {
        // Java evaluates arguments left to right, so a shape record is read as two four-byte ints
        // followed by a type byte.
        return new Shape(buf.getInt(), buf.getInt(),
                GeometryType.fromValue(buf.get()));
    }

    private int indexOfLastPoint(IDirectPositionList points, int figurePos,
                                 Figure[] figures) {
        // The last figure runs to the end of the point list; any other figure ends one before the
        // next figure's first point.
        if (figures.length - 1 == figurePos) {
            return points.size() - 1;
        } else {
            return figures[figurePos + 1].getPointOffset() - 1;
        }
    }

    private int indexOfLastFigure(Figure[] figures, int shapeIndex, Shape[] shapes) {
        // The last shape owns the figures up to the end of the list; any other shape ends one
        // before the next shape's first figure.
        if (shapes.length - 1 == shapeIndex) {
            return figures.length - 1;
        } else {
            return shapes[shapeIndex + 1].getFigureOffset() - 1;
        }
    }
}
