/*
 * Builds the MI_* spatial function signatures of the MISQL language: each static factory pairs a
 * name, a result type and an argument list with a lambda that reads the arguments a[] in declared
 * order and writes the result into r. Shared helpers turn argument values into geometries, units,
 * computation types and coordinate systems. They also move geometries to and from JTS for planar
 * work, handing back the first geometry's spatial info so results keep its coordinate system.
 * Optional arguments are declared with literal defaults, and the lambdas read their slots like
 * required ones. Predicates return two signatures each, one per name, sharing one evaluator.
 */
package com.zalberio.midev.language.misql.function;

import static com.zalberio.midev.feature.AttributeType.BOOLEAN;
import static com.zalberio.midev.feature.AttributeType.DOUBLE;
import static com.zalberio.midev.feature.AttributeType.FEATURE_GEOMETRY;
import static com.zalberio.midev.feature.AttributeType.INTEGER;
import static com.zalberio.midev.feature.AttributeType.STRING;
import static com.zalberio.midev.language.misql.function.Function.arg;
import static com.zalberio.midev.language.misql.function.Function.literal;
import static com.zalberio.midev.language.misql.function.Function.opt;
import static com.zalberio.midev.language.misql.function.Function.setDouble;
import static com.zalberio.midev.language.misql.function.Function.sig;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.factory.CoordSysFactory;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.geometry.CentroidUtilities;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryFactory;
import com.zalberio.midev.geometry.GeometryUtilities;
import com.zalberio.midev.geometry.ICurve;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.IMultiCurve;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.geometry.MeasurementUtilities;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.impl.Point;
import com.zalberio.midev.geometry.operations.GeometryOperations;
import com.zalberio.midev.geometry.operations.JTSGeometryConverter;
import com.zalberio.midev.geometry.operations.distance.DistanceOp;
import com.zalberio.midev.language.misql.ArgumentSignature;
import com.zalberio.midev.language.misql.FunctionSignature;
import com.zalberio.midev.language.misql.InvalidArgumentTypeException;
import com.zalberio.midev.unit.AreaUnit;
import com.zalberio.midev.unit.ComputationType;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.unit.Offset;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;

import java.util.Locale;
import java.util.function.BiPredicate;
import java.util.function.BinaryOperator;
import java.util.function.ToDoubleFunction;

/**
 * The MI_* geometry functions. Measures take an optional unit (a MapInfo unit code such as "m",
 * "km", "sq km"; meters and square meters by default) and an optional computation type
 * ("Spherical", the default, or "Cartesian"). Two-geometry functions bring the second geometry
 * into the first one's coordinate system. Planar operations run on JTS.
 */
final class GeometryFunctions
{
    /** The coordinate system of geometries built from bare coordinates when none is given. */
    static final String DEFAULT_COORDSYS = "EPSG:4326";

    private GeometryFunctions()
    {
    }

    // ---------------------------------------------------------------- helpers

    static IFeatureGeometry geometry(AllType value)
    {
        return value.getFeatureGeometry();
    }

    /**
     * @return the geometry in the coordinate system of the reference geometry.
     */
    static IFeatureGeometry inCoordSysOf(IFeatureGeometry geometry, IFeatureGeometry reference)
    {
        return GeometryUtilities.convertIfNecessary(geometry, reference.getCoordSys());
    }

    static Geometry jts(IFeatureGeometry geometry)
    {
        return JTSGeometryConverter.toJTS(geometry);
    }

    /**
     * Callers pass the spatial info of the input geometry, so a JTS result comes back carrying the
     * input's coordinate system.
     */
    static IFeatureGeometry fromJts(Geometry geometry, SpatialInfo spatialInfo)
    {
        return JTSGeometryConverter.fromJTS(geometry, spatialInfo);
    }

    static ComputationType computationType(AllType value)
    {
        // Trims and upper-cases with the root locale so "Spherical", " cartesian " and "SPHERICAL"
        // all name the same constant, whatever the default locale's casing rules. Any other text
        // makes Enum.valueOf throw IllegalArgumentException.
        return ComputationType.valueOf(value.getString().trim().toUpperCase(Locale.ROOT));
    }

    static LinearUnit linearUnit(AllType value)
    {
        final LinearUnit unit = LinearUnit.getFromMapInfoCode(value.getString().trim());
        // A null lookup means the trimmed code is not a known distance code. The message quotes
        // the untrimmed argument as written.
        if (unit == null)
        {
            throw new IllegalArgumentException("Unknown distance unit: " + value.getString());
        }
        return unit;
    }

    static AreaUnit areaUnit(AllType value)
    {
        final AreaUnit unit = AreaUnit.getFromMapInfoCode(value.getString().trim());
        // Same rule as linearUnit, with the MapInfo area codes such as the default "sq m".
        if (unit == null)
        {
            throw new IllegalArgumentException("Unknown area unit: " + value.getString());
        }
        return unit;
    }

    /**
     * @return the coordinate system a code names: a MapBasic CoordSys clause, else an SRS name
     *         such as "EPSG:4326".
     */
    static CoordSys coordSys(String code)
    {
        final CoordSysFactory factory = CoordSysFactory.getDefaultCoordSysFactory();
        final String trimmed = code.trim();
        // The prefix test ignores case and leading blanks, so any clause starting with "CoordSys"
        // goes to the MapBasic parser. Everything else, for example "EPSG:4326", is looked up as
        // an SRS name.
        if (trimmed.toLowerCase(Locale.ROOT).startsWith("coordsys"))
        {
            return factory.getCoordSysFromMapBasic(trimmed);
        }
        return factory.getCoordSys(trimmed);
    }

    static DirectPosition centroid(IFeatureGeometry geometry)
    {
        return CentroidUtilities.calculateCentroid(geometry);
    }

    static IPoint point(SpatialInfo spatialInfo, DirectPosition position)
    {
        return new Point(spatialInfo, position);
    }

    private static ArgumentSignature geometryArg()
    {
        return arg("geometry", FEATURE_GEOMETRY);
    }

    private static ArgumentSignature unitArg(String defaultUnit)
    {
        // The default text is chosen per function: "sq m" for areas and "m" for lengths and
        // distances.
        return opt("unit", STRING, literal(defaultUnit));
    }

    private static ArgumentSignature computationTypeArg()
    {
        return opt("computationType", STRING, literal("Spherical"));
    }

    private static ArgumentSignature coordSysArg()
    {
        return opt("coordSys", STRING, literal(DEFAULT_COORDSYS));
    }

    private static FunctionSignature envelopeValue(String name, ToDoubleFunction<Envelope> value)
    {
        // Builds a one-argument DOUBLE function that reads a single number off the geometry's
        // envelope. The MinX, MinY, MaxX and MaxY functions differ only in the extractor.
        return sig(name, DOUBLE, (a, r) -> r.setDouble(value.applyAsDouble(geometry(a[0]).getEnvelope())), geometryArg());
    }

    private static FunctionSignature operation(String name, BinaryOperator<Geometry> operation)
    {
        return sig(name, FEATURE_GEOMETRY, (a, r) -> {
            final IFeatureGeometry first = geometry(a[0]);
            // The second geometry is converted into the first one's coordinate system before both
            // go to JTS, since JTS compares raw coordinates. The JTS result is wrapped with the
            // first geometry's spatial info.
            final Geometry result = operation.apply(jts(first), jts(inCoordSysOf(geometry(a[1]), first)));
            r.setFeatureGeometry(fromJts(result, first.getSpatialInfo()));
        }, arg("geometry1", FEATURE_GEOMETRY), arg("geometry2", FEATURE_GEOMETRY));
    }

    private static FunctionSignature[] predicate(String name, BiPredicate<IFeatureGeometry, IFeatureGeometry> test)
    {
        // One evaluator serves both signatures, so the MI_ name and its alias always behave alike.
        // name.substring(3) drops the first three characters, for example "MI_Within" becomes
        // "Within"; every caller passes an MI_ name.
        final FunctionEvaluator evaluator = (a, r) -> {
            final IFeatureGeometry first = geometry(a[0]);
            r.setBoolean(test.test(first, inCoordSysOf(geometry(a[1]), first)));
        };
        // the name without the MI_ prefix is kept as an alias
        return new FunctionSignature[] {
                sig(name, BOOLEAN, evaluator, arg("geometry1", FEATURE_GEOMETRY), arg("geometry2", FEATURE_GEOMETRY)),
                sig(name.substring(3), BOOLEAN, evaluator, arg("geometry1", FEATURE_GEOMETRY),
                        arg("geometry2", FEATURE_GEOMETRY)) };
    }

    private static double distanceInMeters(IFeatureGeometry from, DirectPosition a, DirectPosition b, ComputationType ct)
    {
        // Both positions must already be in from's coordinate system. The callers treat the result
        // as meters and convert it from LinearUnit.METER.
        return MeasurementUtilities.distance(from.getCoordSys(), a, b, ct);
    }

    // ---------------------------------------------------------------- measures

    static FunctionSignature area()
    {
        // Argument slots: a[0] geometry, a[1] area unit code, a[2] computation type. The area is
        // computed with the chosen type and then read in the requested unit.
        return sig("MI_Area", DOUBLE, (a, r) -> setDouble(r,
                geometry(a[0]).getArea(computationType(a[2])).getValue(areaUnit(a[1]))), geometryArg(),
                unitArg("sq m"), computationTypeArg());
    }

    static FunctionSignature perimeter()
    {
        return sig("MI_Perimeter", DOUBLE, (a, r) -> setDouble(r,
                geometry(a[0]).getPerimeter(computationType(a[2])).getValue(linearUnit(a[1]))), geometryArg(),
                unitArg("m"), computationTypeArg());
    }

    /** The length of a curve or multi-curve; 0 for other geometries. */
    static FunctionSignature length()
    {
        return sig("MI_Length", DOUBLE, (a, r) -> {
            final IFeatureGeometry g = geometry(a[0]);
            final ComputationType ct = computationType(a[2]);
            // Multi-curves are tested before single curves, so a geometry matching both interfaces
            // is measured by the multi-curve branch.
            if (g instanceof IMultiCurve)
            {
                setDouble(r, ((IMultiCurve) g).getLength(ct).getValue(linearUnit(a[1])));
            }
            else if (g instanceof ICurve)
            {
                setDouble(r, ((ICurve) g).getLength(ct).getValue(linearUnit(a[1])));
            }
            else
            {
                // Points, regions and other non-curves give 0 without looking up a[1], so an
                // unknown unit code does not throw here. The computation type was already parsed
                // above, so a bad one still throws.
                r.setDouble(0);
            }
        }, geometryArg(), unitArg("m"), computationTypeArg());
    }

    /** The distance between the nearest points of two geometries. */
    static FunctionSignature distance()
    {
        return sig("MI_Distance", DOUBLE, (a, r) -> {
            final IFeatureGeometry first = geometry(a[0]);
            final IFeatureGeometry second = inCoordSysOf(geometry(a[1]), first);
            // JTS nearestPoints works on the planar coordinates and returns two coordinates: [0]
            // on the first geometry and [1] on the second. Only the distance between that pair is
            // then measured with the chosen computation type. The JTS class is written fully
            // qualified because the project's own DistanceOp is imported.
            final Coordinate[] nearest = org.locationtech.jts.operation.distance.DistanceOp.nearestPoints(jts(first),
                    jts(second));
            final double meters = distanceInMeters(first, JTSGeometryConverter.toDirectPosition(nearest[0]),
                    JTSGeometryConverter.toDirectPosition(nearest[1]), computationType(a[3]));
            // Here the unit is a[2] and the computation type a[3], one slot later than in the
            // one-geometry measures.
            setDouble(r, LinearUnit.convert(meters, LinearUnit.METER, linearUnit(a[2])));
        }, arg("geometry1", FEATURE_GEOMETRY), arg("geometry2", FEATURE_GEOMETRY), unitArg("m"), computationTypeArg());
    }

    static FunctionSignature centroidDistance()
    {
        return sig("MI_CentroidDistance", DOUBLE, (a, r) -> {
            final IFeatureGeometry first = geometry(a[0]);
            final IFeatureGeometry second = inCoordSysOf(geometry(a[1]), first);
            // Both centroids lie in the first geometry's coordinate system, because the second
            // geometry was converted first.
            final double meters = distanceInMeters(first, centroid(first), centroid(second), computationType(a[3]));
            setDouble(r, LinearUnit.convert(meters, LinearUnit.METER, linearUnit(a[2])));
        }, arg("geometry1", FEATURE_GEOMETRY), arg("geometry2", FEATURE_GEOMETRY), unitArg("m"), computationTypeArg());
    }

    /** The distance from a point to the nearest edge of a geometry. */
    static FunctionSignature distanceToEdge()
    {
        return sig("MI_DistanceToEdge", DOUBLE, (a, r) -> {
            final IFeatureGeometry point = geometry(a[0]);
            // Only the first argument must be a point. Anything else is rejected with the expected
            // interface name and the actual class name.
            if (!(point instanceof IPoint))
            {
                throw new InvalidArgumentTypeException("IPoint", point.getClass().getName());
            }
            final IFeatureGeometry edge = inCoordSysOf(geometry(a[1]), point);
            // This is the project's DistanceOp, which returns a measure read in the requested
            // unit, not the JTS operation used in MI_Distance.
            setDouble(r, DistanceOp.distanceToEdge((IPoint) point, edge, computationType(a[3])).getValue(linearUnit(a[2])));
        }, arg("point", FEATURE_GEOMETRY), arg("geometry", FEATURE_GEOMETRY), unitArg("m"), computationTypeArg());
    }

    // ---------------------------------------------------------------- parts and properties

    static FunctionSignature geometryType()
    {
        return sig("MI_GeometryType", STRING, (a, r) -> r.setString(geometry(a[0]).getType().name()), geometryArg());
    }

    static FunctionSignature centroidX()
    {
        // The centroid is taken in the geometry's own coordinate system, so X and Y are in that
        // system's units.
        return sig("MI_CentroidX", DOUBLE, (a, r) -> r.setDouble(centroid(geometry(a[0])).getX()), geometryArg());
    }

    static FunctionSignature centroidY()
    {
        return sig("MI_CentroidY", DOUBLE, (a, r) -> r.setDouble(centroid(geometry(a[0])).getY()), geometryArg());
    }

    static FunctionSignature centroid()
    {
        return sig("MI_Centroid", FEATURE_GEOMETRY, (a, r) -> {
            final IFeatureGeometry g = geometry(a[0]);
            // The centroid point reuses the geometry's spatial info, so it stays in the same
            // coordinate system.
            r.setFeatureGeometry(point(g.getSpatialInfo(), centroid(g)));
        }, geometryArg());
    }

    static FunctionSignature envelope()
    {
        return sig("MI_Envelope", FEATURE_GEOMETRY, (a, r) -> {
            final IFeatureGeometry g = geometry(a[0]);
            // The rectangle is built from the envelope by a factory bound to the geometry's
            // spatial info.
            r.setFeatureGeometry(GeometryFactory.forSpatialInfo(g.getSpatialInfo()).newRectangle(g.getEnvelope()));
        }, geometryArg());
    }

    static FunctionSignature x()
    {
        return sig("MI_X", DOUBLE, (a, r) -> r.setDouble(asPoint(geometry(a[0])).getX()), geometryArg());
    }

    static FunctionSignature y()
    {
        return sig("MI_Y", DOUBLE, (a, r) -> r.setDouble(asPoint(geometry(a[0])).getY()), geometryArg());
    }

    private static IPoint asPoint(IFeatureGeometry g)
    {
        // MI_X and MI_Y accept only points. Other geometries raise the same exception type as
        // MI_DistanceToEdge.
        if (!(g instanceof IPoint))
        {
            throw new InvalidArgumentTypeException("IPoint", g.getClass().getName());
        }
        return (IPoint) g;
    }

    static FunctionSignature minX()
    {
        return envelopeValue("MI_MinX", Envelope::getLLX);
    }

    static FunctionSignature minY()
    {
        return envelopeValue("MI_MinY", Envelope::getLLY);
    }

    static FunctionSignature maxX()
    {
        return envelopeValue("MI_MaxX", Envelope::getURX);
    }

    static FunctionSignature maxY()
    {
        return envelopeValue("MI_MaxY", Envelope::getURY);
    }

    static FunctionSignature numPoints()
    {
        // Counts the vertices of the JTS form over all parts. A JTS polygon ring repeats its first
        // vertex at the end, and that closing vertex is counted.
        return sig("MI_NumPoints", INTEGER, (a, r) -> r.setInt(jts(geometry(a[0])).getNumPoints()), geometryArg());
    }

    static FunctionSignature numGeometries()
    {
        return sig("MI_NumGeometries", INTEGER, (a, r) -> r.setInt(jts(geometry(a[0])).getNumGeometries()),
                geometryArg());
    }

    /** The n-th (1-based) point of a geometry, or null past the last. */
    static FunctionSignature pointN()
    {
        return sig("MI_PointN", FEATURE_GEOMETRY, (a, r) -> {
            final IFeatureGeometry g = geometry(a[0]);
            // JTS getCoordinates lists the vertices of all parts in order, so n runs across part
            // boundaries.
            final Coordinate[] coordinates = jts(g).getCoordinates();
            final int n = a[1].getInt();
            // n is 1-based: for a three-vertex line, n = 3 reads coordinates[2], while n = 0, a
            // negative n or n = 4 gives null.
            if (n < 1 || n > coordinates.length)
            {
                r.setNull();
            }
            else
            {
                r.setFeatureGeometry(point(g.getSpatialInfo(), JTSGeometryConverter.toDirectPosition(coordinates[n - 1])));
            }
        }, geometryArg(), arg("n", INTEGER));
    }

    /** The n-th (1-based) part of a geometry, or null past the last. */
    static FunctionSignature geometryN()
    {
        return sig("MI_GeometryN", FEATURE_GEOMETRY, (a, r) -> {
            final IFeatureGeometry g = geometry(a[0]);
            final Geometry jts = jts(g);
            final int n = a[1].getInt();
            // A single, non-collection geometry has one part in JTS, so n = 1 returns the geometry
            // itself and any other n gives null.
            if (n < 1 || n > jts.getNumGeometries())
            {
                r.setNull();
            }
            else
            {
                r.setFeatureGeometry(fromJts(jts.getGeometryN(n - 1), g.getSpatialInfo()));
            }
        }, geometryArg(), arg("n", INTEGER));
    }

    /** The geohash of the centroid in longitude/latitude, 12 characters by default. */
    static FunctionSignature geoHash()
    {
        return sig("MI_GeoHash", STRING, (a, r) -> {
            // The geometry is first converted to the default coordinate system, so the centroid
            // below is in degrees. Its Y is passed as latitude and its X as longitude.
            final IFeatureGeometry g = GeometryUtilities.convertIfNecessary(geometry(a[0]), coordSys(DEFAULT_COORDSYS));
            final DirectPosition c = centroid(g);
            // The precision is clamped to 1..22 characters: 0 becomes 1 and 30 becomes 22.
            r.setString(geoHash(c.getY(), c.getX(), Math.max(1, Math.min(22, a[1].getInt()))));
        }, geometryArg(), opt("precision", INTEGER, literal(12.0)));
    }

    static String geoHash(double latitude, double longitude, int precision)
    {
        final String base32 = "0123456789bcdefghjkmnpqrstuvwxyz";
        // These two-element arrays hold the current interval for each axis. The loop narrows them
        // in place through the range alias, so they must be separate arrays.
        double[] lat = { -90, 90 };
        double[] lon = { -180, 180 };
        final StringBuilder hash = new StringBuilder();
        // Bits alternate between the axes, starting with longitude.
        boolean even = true;
        int bit = 0;
        int ch = 0;
        while (hash.length() < precision)
        {
            final double[] range = even ? lon : lat;
            final double value = even ? longitude : latitude;
            final double mid = (range[0] + range[1]) / 2;
            // Shifting before setting the bit makes the first of each five bits the most
            // significant. For latitude 0 and longitude 0 the bits are 1,1,0,0,0, which is 24, the
            // character 's'.
            ch <<= 1;
            // A value exactly on the midpoint goes to the upper half. Latitude 90 therefore always
            // takes the upper half.
            if (value >= mid)
            {
                ch |= 1;
                range[0] = mid;
            }
            else
            {
                range[1] = mid;
            }
            even = !even;
            // Every five bits yield one base-32 character, and the bit counter and accumulator
            // restart. The loop ends once precision characters are written, so a precision of 0 or
            // less returns an empty string.
            if (++bit == 5)
            {
                hash.append(base32.charAt(ch));
                bit = 0;
                ch = 0;
            }
        }
        return hash.toString();
    }

    // ---------------------------------------------------------------- operations

    /** The geometry buffered by a distance (meters by default), 12 segments a quadrant by default. */
    static FunctionSignature buffer()
    {
        // Argument slots: a[1] is the distance number, a[2] its unit code (combined into an
        // Offset), and a[3] the segment count per quadrant.
        return sig("MI_Buffer", FEATURE_GEOMETRY, (a, r) -> r.setFeatureGeometry(GeometryOperations.buffer(
                geometry(a[0]), new Offset(a[1].getDouble(), linearUnit(a[2])), a[3].getInt())), geometryArg(),
                arg("distance", DOUBLE), unitArg("m"), opt("resolution", INTEGER, literal(12.0)));
    }

    static FunctionSignature union()
    {
        return operation("MI_Union", Geometry::union);
    }

    static FunctionSignature intersection()
    {
        return operation("MI_Intersection", Geometry::intersection);
    }

    static FunctionSignature difference()
    {
        // The result is the part of the first geometry not covered by the second, so swapping the
        // arguments changes it.
        return operation("MI_Difference", Geometry::difference);
    }

    static FunctionSignature convexHull()
    {
        return sig("MI_ConvexHull", FEATURE_GEOMETRY, (a, r) -> {
            final IFeatureGeometry g = geometry(a[0]);
            // The hull is computed planar by JTS and returned in the input's coordinate system.
            r.setFeatureGeometry(fromJts(jts(g).convexHull(), g.getSpatialInfo()));
        }, geometryArg());
    }

    static FunctionSignature transform()
    {
        // The target accepts either form coordSys parses: a MapBasic CoordSys clause or an SRS
        // name.
        return sig("MI_Transform", FEATURE_GEOMETRY,
                (a, r) -> r.setFeatureGeometry(geometry(a[0]).getCopy(coordSys(a[1].getString()))), geometryArg(),
                arg("coordSys", STRING));
    }

    // ---------------------------------------------------------------- constructors

    static FunctionSignature point()
    {
        // x is a[0], y is a[1], and a[2] is the optional coordinate system.
        return sig("MI_Point", FEATURE_GEOMETRY, (a, r) -> r.setFeatureGeometry(point(
                new SpatialInfo(coordSys(a[2].getString())), new DirectPosition(a[0].getDouble(), a[1].getDouble()))),
                arg("x", DOUBLE), arg("y", DOUBLE), coordSysArg());
    }

    static FunctionSignature box()
    {
        return sig("MI_Box", FEATURE_GEOMETRY, (a, r) -> {
            final SpatialInfo si = new SpatialInfo(coordSys(a[4].getString()));
            final double x1 = a[0].getDouble();
            final double y1 = a[1].getDouble();
            final double x2 = a[2].getDouble();
            final double y2 = a[3].getDouble();
            // Min and max put the corners in order, so any two opposite corners work: (10, 5) and
            // (2, 8) give lower-left (2, 5) and upper-right (10, 8).
            r.setFeatureGeometry(GeometryFactory.forSpatialInfo(si).newRectangle(
                    new DirectPosition(Math.min(x1, x2), Math.min(y1, y2)),
                    new DirectPosition(Math.max(x1, x2), Math.max(y1, y2))));
        }, arg("x1", DOUBLE), arg("y1", DOUBLE), arg("x2", DOUBLE), arg("y2", DOUBLE), coordSysArg());
    }

    static FunctionSignature line()
    {
        return sig("MI_Line", FEATURE_GEOMETRY, (a, r) -> {
            final SpatialInfo si = new SpatialInfo(coordSys(a[4].getString()));
            final Coordinate[] coordinates = { new Coordinate(a[0].getDouble(), a[1].getDouble()),
                    new Coordinate(a[2].getDouble(), a[3].getDouble()) };
            // A plain JTS GeometryFactory builds the two-point line string, which then takes the
            // spatial info named by a[4].
            r.setFeatureGeometry(fromJts(new org.locationtech.jts.geom.GeometryFactory().createLineString(coordinates), si));
        }, arg("x1", DOUBLE), arg("y1", DOUBLE), arg("x2", DOUBLE), arg("y2", DOUBLE), coordSysArg());
    }

    /** A polygon through the points of a list "x y, x y, ..." (closed if it is not). */
    static FunctionSignature polygon()
    {
        return sig("MI_Polygon", FEATURE_GEOMETRY, (a, r) -> {
            final SpatialInfo si = new SpatialInfo(coordSys(a[1].getString()));
            // Pairs are split on commas and each pair on runs of whitespace. "0 0, 1 0, 1 1" gives
            // three pairs; an empty string gives one empty pair and fails the two-token check
            // below.
            final String[] pairs = a[0].getString().split(",");
            final Coordinate[] coordinates = new Coordinate[pairs.length + 1];
            for (int i = 0; i < pairs.length; i++)
            {
                final String[] xy = pairs[i].trim().split("\\s+");
                if (xy.length != 2)
                {
                    throw new IllegalArgumentException("MI_Polygon: \"x y\" expected, found \"" + pairs[i].trim() + "\"");
                }
                // Non-numeric tokens make Double.parseDouble throw NumberFormatException.
                coordinates[i] = new Coordinate(Double.parseDouble(xy[0]), Double.parseDouble(xy[1]));
            }
            // The extra slot closes the ring by repeating the first point. For "0 0, 1 0, 1 1" the
            // ring becomes four coordinates ending at 0 0.
            coordinates[pairs.length] = coordinates[0];
            // When the caller already closed the list, as in "0 0, 1 0, 1 1, 0 0", the appended
            // copy is dropped by keeping only the first pairs.length entries. This keeps the
            // closing point from appearing twice. JTS then rejects a ring of fewer than four
            // coordinates.
            final Coordinate[] ring = coordinates[0].equals2D(coordinates[pairs.length - 1])
                    ? java.util.Arrays.copyOf(coordinates, pairs.length) : coordinates;
            r.setFeatureGeometry(fromJts(new org.locationtech.jts.geom.GeometryFactory().createPolygon(ring), si));
        }, arg("points", STRING), coordSysArg());
    }

    // ---------------------------------------------------------------- predicates

    static FunctionSignature[] within()
    {
        // The test asks whether the first geometry lies within the second.
        return predicate("MI_Within", (g1, g2) -> jts(g1).within(jts(g2)));
    }

    static FunctionSignature[] contains()
    {
        return predicate("MI_Contains", (g1, g2) -> jts(g1).contains(jts(g2)));
    }

    static FunctionSignature[] intersects()
    {
        return predicate("MI_Intersects", (g1, g2) -> jts(g1).intersects(jts(g2)));
    }

    static FunctionSignature[] centroidWithin()
    {
        // The centroid of the first geometry is wrapped as a point in its own spatial info, then
        // tested against the second geometry.
        return predicate("MI_CentroidWithin",
                (g1, g2) -> jts(point(g1.getSpatialInfo(), centroid(g1))).within(jts(g2)));
    }

    static FunctionSignature[] containsCentroid()
    {
        // Mirror of MI_CentroidWithin: the second geometry's centroid must fall inside the first
        // geometry.
        return predicate("MI_ContainsCentroid",
                (g1, g2) -> jts(g1).contains(jts(point(g2.getSpatialInfo(), centroid(g2)))));
    }

    static FunctionSignature[] envelopesIntersect()
    {
        // Compares bounding boxes only, through the project's Envelope rather than JTS, so two
        // geometries can pass here while their shapes do not meet.
        return predicate("MI_EnvelopesIntersect", (g1, g2) -> g1.getEnvelope().intersects(g2.getEnvelope()));
    }
}
