/*
 * Turns a filter tree into an in-memory predicate over features. createFilterEvaluator walks the
 * filter once against the metadata. It resolves each attribute name to an index up front and
 * recurses into logical operands, wrapping each test as a lambda through of. Evaluation then reads
 * features by those indices: value tests go through compare on AllType values, LIKE through a
 * regex from likePattern, and spatial tests through geometryTest and distanceTest. These first
 * bring the search geometry into the feature geometry's coordinate system and then use JTS. Every
 * attribute test is false on a null value, except IS NULL.
 */
package com.zalberio.midev.util;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.feature.AttributeNotFoundException;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.util.Compare;
import com.zalberio.midev.feature.util.CompareResult;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryUtilities;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.MeasurementUtilities;
import com.zalberio.midev.geometry.operations.JTSGeometryConverter;
import com.zalberio.midev.language.filter.AttributeFilter;
import com.zalberio.midev.language.filter.AttributeJoinFilter;
import com.zalberio.midev.language.filter.BetweenFilter;
import com.zalberio.midev.language.filter.ComparisonOperator;
import com.zalberio.midev.language.filter.DistanceFilter;
import com.zalberio.midev.language.filter.DistanceFilterType;
import com.zalberio.midev.language.filter.EnvelopeFilter;
import com.zalberio.midev.language.filter.GeometryFilter;
import com.zalberio.midev.language.filter.GeometryJoinFilter;
import com.zalberio.midev.language.filter.GeometryOperator;
import com.zalberio.midev.language.filter.IFilter;
import com.zalberio.midev.language.filter.InListFilter;
import com.zalberio.midev.language.filter.IsNullFilter;
import com.zalberio.midev.language.filter.KeyFilter;
import com.zalberio.midev.language.filter.LikeFilter;
import com.zalberio.midev.language.filter.LogicalFilter;
import com.zalberio.midev.language.filter.NearestFilter;
import com.zalberio.midev.language.filter.DistanceToEdge.DistanceToEdgeFilter;
import com.zalberio.midev.unit.ComputationType;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;

/**
 * Evaluates a filter of the filter language on features in memory.
 */
public abstract class FilterEvaluator
{
    /**
     * @return whether {@code feature} meets the filter.
     */
    public abstract boolean evaluate(IFeature feature);

    /**
     * @param metadata the metadata of the features to evaluate (attribute names are looked up in it).
     * @param filter the filter; null accepts every feature.
     */
    public static FilterEvaluator createFilterEvaluator(final IFeatureMetadata metadata, final IFilter filter)
    {
        // The attributes are read before the null check, so metadata must be non-null even when
        // filter is null.
        final AttributeDefinitionCollection attributes = metadata.getAttributeDefinitions();
        if (filter == null)
        {
            return of(f -> true);
        }
        if (filter instanceof LogicalFilter)
        {
            final LogicalFilter logical = (LogicalFilter) filter;
            // Operands are built eagerly, so an unknown attribute anywhere in the tree fails when
            // the evaluator is created, not when a feature is evaluated.
            final List<FilterEvaluator> operands = new ArrayList<>();
            for (IFilter operand : logical.getOperands())
            {
                operands.add(createFilterEvaluator(metadata, operand));
            }
            switch (logical.getLogicalOperator())
            {
                case AND:
                    // allMatch and anyMatch stop at the first deciding operand; an AND with no
                    // operands is true and an OR with no operands is false.
                    return of(f -> operands.stream().allMatch(e -> e.evaluate(f)));
                case OR:
                    return of(f -> operands.stream().anyMatch(e -> e.evaluate(f)));
                default:
                    // Any operator other than AND and OR is treated as negation of the first
                    // operand alone; with no operands, get(0) throws when a feature is evaluated.
                    return of(f -> !operands.get(0).evaluate(f));
            }
        }
        if (filter instanceof AttributeFilter)
        {
            final AttributeFilter af = (AttributeFilter) filter;
            final int index = indexOf(attributes, af.getAttributeName());
            // The null check comes first, so compare never sees a missing value; e.g. GREATER_THAN
            // with a literal passes only when Compare returns GREATER_THAN.
            return of(f -> !f.isNull(index) && compare(af.getFilterOperator(), value(f, index), af.getFilterArgument()));
        }
        if (filter instanceof AttributeJoinFilter)
        {
            final AttributeJoinFilter jf = (AttributeJoinFilter) filter;
            final int left = indexOf(attributes, jf.getLeftAttributeName());
            final int right = indexOf(attributes, jf.getRightAttributeName());
            // Both columns must be non-null; the right column's value takes the place of the
            // literal argument in compare.
            return of(f -> !f.isNull(left) && !f.isNull(right)
                    && compare(jf.getFilterOperator(), value(f, left), value(f, right)));
        }
        if (filter instanceof BetweenFilter)
        {
            final BetweenFilter bf = (BetweenFilter) filter;
            final int index = indexOf(attributes, bf.getAttributeName());
            // Inclusive at both ends: for a value equal to the maximum, Compare gives EQUAL, which
            // LESS_THAN_EQUAL_TO accepts.
            return of(f -> !f.isNull(index)
                    && compare(ComparisonOperator.GREATER_THAN_EQUAL_TO, value(f, index), bf.getMinArgument())
                    && compare(ComparisonOperator.LESS_THAN_EQUAL_TO, value(f, index), bf.getMaxArgument()));
        }
        if (filter instanceof InListFilter)
        {
            final InListFilter lf = (InListFilter) filter;
            final int index = indexOf(attributes, lf.getAttributeName());
            // True when the value equals any list entry; null entries never match, because compare
            // rejects a null argument, and an empty list matches nothing.
            return of(f -> !f.isNull(index) && lf.getArgumentList().stream()
                    .anyMatch(v -> compare(ComparisonOperator.EQUAL, value(f, index), v)));
        }
        if (filter instanceof IsNullFilter)
        {
            final int index = indexOf(attributes, ((IsNullFilter) filter).getAttributeName());
            // The one attribute test that passes on a null value.
            return of(f -> f.isNull(index));
        }
        if (filter instanceof LikeFilter)
        {
            final LikeFilter lf = (LikeFilter) filter;
            final int index = indexOf(attributes, lf.getAttributeName());
            // The regex is built and compiled once per evaluator rather than once per feature; the
            // escape character may be null.
            final Pattern pattern = likePattern(lf.getPatternArgument().getString(), lf.getEscapeCharacter());
            // matches needs the whole string to fit, so the pattern ab% accepts abc but not xabc.
            return of(f -> !f.isNull(index) && pattern.matcher(f.getString(index)).matches());
        }
        if (filter instanceof KeyFilter)
        {
            final KeyFilter kf = (KeyFilter) filter;
            // Keys are matched by their toString form against the key list; a feature without a
            // key never matches.
            return of(f -> f.getKey() != null && kf.getKeyList().contains(f.getKey().toString()));
        }
        if (filter instanceof EnvelopeFilter)
        {
            final EnvelopeFilter ef = (EnvelopeFilter) filter;
            final int index = indexOf(attributes, ef.getGeometryAttributeName());
            // The search envelope becomes a geometry once, so that envelopesIntersect can
            // reproject it for each feature.
            final IFeatureGeometry search = GeometryUtilities.convertToFeatureGeometry(ef.getSearchEnvelope());
            return of(f -> !f.isNull(index) && envelopesIntersect(f.getFeatureGeometry(index), search));
        }
        if (filter instanceof GeometryFilter)
        {
            final GeometryFilter gf = (GeometryFilter) filter;
            final int index = indexOf(attributes, gf.getGeometryAttributeName());
            // The search geometry is kept as given and brought into the feature geometry's
            // coordinate system on each call.
            return of(f -> !f.isNull(index)
                    && geometryTest(gf.getGeometryOperator(), f.getFeatureGeometry(index), gf.getSearchGeometryArgument()));
        }
        if (filter instanceof GeometryJoinFilter)
        {
            final GeometryJoinFilter jf = (GeometryJoinFilter) filter;
            final int left = indexOf(attributes, jf.getLeftAttributeName());
            final int right = indexOf(attributes, jf.getRightAttributeName());
            // Both geometries come from one feature; the right one is converted into the left
            // one's coordinate system before the test.
            return of(f -> !f.isNull(left) && !f.isNull(right)
                    && geometryTest(jf.getGeometryOperator(), f.getFeatureGeometry(left), f.getFeatureGeometry(right)));
        }
        if (filter instanceof DistanceFilter)
        {
            final DistanceFilter df = (DistanceFilter) filter;
            final int index = indexOf(attributes, df.getGeometryAttributeName());
            // The search geometry and distance are read from the filter on each call and
            // reprojected inside distanceTest.
            return of(f -> !f.isNull(index) && distanceTest(df.getDistanceFilterType(), f.getFeatureGeometry(index),
                    df.getSearchGeometry(), df.getDistance()));
        }
        if (filter instanceof NearestFilter)
        {
            // the order and the number of candidates are the search's; here only the distance limit
            final NearestFilter nf = (NearestFilter) filter;
            final int index = indexOf(attributes, nf.getGeometryAttributeName());
            // Without its own type, the nearest filter is tested as INTERSECTS, which falls to the
            // default branch of distanceTest: nearest distance at most the limit.
            final DistanceFilterType type = nf.getDistanceFilterType() == null
                    ? DistanceFilterType.INTERSECTS : nf.getDistanceFilterType();
            // With no distance limit, every feature with a non-null geometry passes.
            return of(f -> !f.isNull(index) && (nf.getDistance() == null
                    || distanceTest(type, f.getFeatureGeometry(index), nf.getSearchGeometry(), nf.getDistance())));
        }
        if (filter instanceof DistanceToEdgeFilter)
        {
            // its order, limit and output columns are DistanceToEdgeFilterCursor's
            final int index = indexOf(attributes, ((DistanceToEdgeFilter) filter).getTargetGeometryColumnName());
            // Only rows that have a target geometry are kept at this stage.
            return of(f -> !f.isNull(index));
        }
        // Any other filter class is rejected when the evaluator is built.
        throw new UnsupportedOperationException("Filter not supported: " + filter.getClass().getName());
    }

    /**
     * A single-method interface, so that each test can be written as a lambda and handed to of.
     */
    private interface Test
    {
        boolean test(IFeature feature);
    }

    private static FilterEvaluator of(final Test test)
    {
        return new FilterEvaluator()
        {
            @Override
            public boolean evaluate(final IFeature feature)
            {
                return test.test(feature);
            }
        };
    }

    private static int indexOf(final AttributeDefinitionCollection attributes, final String name)
    {
        // A negative index means the name is not in the metadata; throwing here names the missing
        // attribute instead of failing with an index error per feature.
        final int index = attributes.indexOf(name);
        if (index < 0)
        {
            throw new AttributeNotFoundException(name);
        }
        return index;
    }

    private static IAttributeValue value(final IFeature feature, final int index)
    {
        // A new AllType is filled on each call, so the two compares of a BETWEEN each read their
        // own value.
        final AllType value = new AllType();
        value.setFromFeature(feature, index, false);
        return value;
    }

    /**
     * @return whether {@code value operator argument} holds; values that don't compare are only
     *         NOT_EQUAL.
     */
    public static boolean compare(final ComparisonOperator operator, final IAttributeValue value,
                                  final IAttributeValue argument)
    {
        // A null or null-valued argument makes every operator false, NOT_EQUAL included.
        if (argument == null || argument.isNull())
        {
            return false;
        }
        final CompareResult result = Compare.Compare(value, argument);
        // Maps the three-way result onto the operator; e.g. a LESS_THAN result is true for
        // LESS_THAN, LESS_THAN_EQUAL_TO and NOT_EQUAL and false for the rest.
        switch (operator)
        {
            case EQUAL:
                return result == CompareResult.EQUAL;
            case NOT_EQUAL:
                return result != CompareResult.EQUAL;
            case GREATER_THAN:
                return result == CompareResult.GREATER_THAN;
            case GREATER_THAN_EQUAL_TO:
                return result == CompareResult.GREATER_THAN || result == CompareResult.EQUAL;
            case LESS_THAN:
                return result == CompareResult.LESS_THAN;
            default:
                // Serves LESS_THAN_EQUAL_TO and any operator not named above.
                return result == CompareResult.LESS_THAN || result == CompareResult.EQUAL;
        }
    }

    /**
     * @return the regular expression of a LIKE pattern: % any run of characters, _ one character,
     *         the escape character makes the next character plain.
     */
    public static Pattern likePattern(final String like, final Character escape)
    {
        final StringBuilder regex = new StringBuilder();
        for (int i = 0; i < like.length(); i++)
        {
            final char c = like.charAt(i);
            // An escape character in last place has nothing to escape, so it falls through and is
            // read as a plain, % or _ character.
            if (escape != null && c == escape && i + 1 < like.length())
            {
                // ++i consumes the escaped character so the loop does not read it again; e.g. with
                // escape \, the pattern 50\% becomes a quoted 5, 0 and a literal %.
                regex.append(Pattern.quote(String.valueOf(like.charAt(++i))));
            }
            else if (c == '%')
            {
                regex.append(".*");
            }
            else if (c == '_')
            {
                regex.append('.');
            }
            else
            {
                // Each plain character is quoted on its own, so regex symbols such as . or * in
                // the pattern match only themselves.
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        // DOTALL lets % and _ match line breaks as well.
        return Pattern.compile(regex.toString(), Pattern.DOTALL);
    }

    private static IFeatureGeometry inCoordSysOf(final IFeatureGeometry geometry, final IFeatureGeometry of)
    {
        // When the reference geometry has no coordinate system, the geometry is returned
        // unchanged.
        final CoordSys coordSys = of.getCoordSys();
        return coordSys == null ? geometry : GeometryUtilities.convertIfNecessary(geometry, coordSys);
    }

    private static boolean envelopesIntersect(final IFeatureGeometry geometry, final IFeatureGeometry search)
    {
        // Only the search side is converted; the feature's own envelope is used as stored.
        final Envelope envelope = inCoordSysOf(search, geometry).getEnvelope();
        return geometry.getEnvelope().intersects(envelope);
    }

    private static Geometry jts(final IFeatureGeometry geometry)
    {
        return JTSGeometryConverter.toJTS(geometry);
    }

    /**
     * @return whether {@code geometry operator search} holds, in the coordinate system of geometry.
     */
    public static boolean geometryTest(final GeometryOperator operator, final IFeatureGeometry geometry,
                                       final IFeatureGeometry searchGeometry)
    {
        // The search side is brought into the feature geometry's system, so both JTS geometries
        // share coordinates.
        final IFeatureGeometry search = inCoordSysOf(searchGeometry, geometry);
        // The first switch handles the three operators that test an envelope or centroid; every
        // other operator falls to the second switch with both full geometries.
        switch (operator)
        {
            case ENVELOPES_INTERSECT:
                return geometry.getEnvelope().intersects(search.getEnvelope());
            case INTERSECTS_ENVELOPE:
                return jts(geometry).intersects(jts(GeometryUtilities.convertToFeatureGeometry(search.getEnvelope())));
            case CONTAINS_CENTROID:
                // True when the feature geometry meets the centroid of the search geometry.
                return jts(geometry).intersects(jts(search).getCentroid());
            default:
                break;
        }
        final Geometry a = jts(geometry);
        final Geometry b = jts(search);
        switch (operator)
        {
            case CONTAINS:
                return a.contains(b);
            case CROSSES:
                return a.crosses(b);
            case DISJOINT:
                return a.disjoint(b);
            case EQUALS:
                return a.equalsTopo(b);
            case INTERSECTS:
                return a.intersects(b);
            case OVERLAPS:
                return a.overlaps(b);
            case TOUCHES:
                return a.touches(b);
            default:
                // Serves WITHIN and any operator not named above.
                return a.within(b);
        }
    }

    /**
     * @return the distance in meters between the nearest points of two geometries in one
     *         coordinate system.
     */
    public static double distance(final CoordSys coordSys, final Geometry a, final Geometry b,
                                  final ComputationType computationType)
    {
        // nearestPoints gives one point on each geometry; the distance is then measured between
        // those two points with the requested computation type rather than taken from JTS.
        final Coordinate[] nearest = org.locationtech.jts.operation.distance.DistanceOp.nearestPoints(a, b);
        return MeasurementUtilities.distance(coordSys, new DirectPosition(nearest[0].getX(), nearest[0].getY()),
                new DirectPosition(nearest[1].getX(), nearest[1].getY()), computationType);
    }

    /**
     * @return whether {@code geometry} is within or beyond {@code distance} of {@code search}, as
     *         the type tells.
     */
    public static boolean distanceTest(final DistanceFilterType type, final IFeatureGeometry geometry,
                                       final IFeatureGeometry searchGeometry, final Length distance)
    {
        final IFeatureGeometry search = inCoordSysOf(searchGeometry, geometry);
        final CoordSys coordSys = geometry.getCoordSys();
        // A length without a computation type is measured spherically.
        final ComputationType ct = distance.getComputationType() == null
                ? ComputationType.SPHERICAL : distance.getComputationType();
        // The limit is taken in meters to match what distance returns; e.g. a length of 2 km gives
        // 2000.
        final double limit = distance.getValue(LinearUnit.METER);
        final Geometry a = jts(geometry);
        final Geometry b = jts(search);
        switch (type)
        {
            case CENTROID_BEYOND:
                // Centroid tests measure from the feature's centroid to the nearest point of the
                // search geometry.
                return distance(coordSys, a.getCentroid(), b, ct) > limit;
            case CENTROID_WITHIN:
                return distance(coordSys, a.getCentroid(), b, ct) <= limit;
            case ENTIRELY_BEYOND:
                // Beyond means even the closest pair of points is farther apart than the limit.
                return distance(coordSys, a, b, ct) > limit;
            case ENTIRELY_WITHIN:
                // Every vertex of the feature must lie within the limit; each one is tested as a
                // point, stopping at the first that is beyond, and a geometry without coordinates
                // passes.
                for (Coordinate c : a.getCoordinates())
                {
                    if (distance(coordSys, a.getFactory().createPoint(c), b, ct) > limit)
                    {
                        return false;
                    }
                }
                return true;
            case ENVELOPES_INTERSECT:
                // Measures between the two envelope geometries rather than between the shapes
                // themselves.
                return distance(coordSys, a.getEnvelope(), b.getEnvelope(), ct) <= limit;
            default:
                // Serves INTERSECTS and any other type: the nearest distance must be at most the
                // limit.
                return distance(coordSys, a, b, ct) <= limit;
        }
    }
}
