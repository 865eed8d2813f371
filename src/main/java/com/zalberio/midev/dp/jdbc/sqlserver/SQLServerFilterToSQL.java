/*
 * Translates filter objects into SQL Server WHERE fragments built from the geometry type's
 * methods. Each spatial test has the form column.method(argument) = 1. The argument is either the
 * search geometry, passed through SQLServerDataProviderUtilities.convertGeometry for that column,
 * or another column in a join. A nearest filter becomes either a distance filter or a bound on
 * column.STDistance(...). The executor also calls toDistanceSQL and columnUnit to order candidates
 * and scale their distances.
 */
package com.zalberio.midev.dp.jdbc.sqlserver;

import com.zalberio.midev.coordsys.util.CoordSysUtilities;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.dp.jdbc.FilterToSQL;
import com.zalberio.midev.dp.jdbc.core.ISyntaxSupport;
import com.zalberio.midev.dp.jdbc.core.JDBCBoundParameter;
import com.zalberio.midev.dp.jdbc.core.SQLFragment;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.language.filter.DistanceFilter;
import com.zalberio.midev.language.filter.DistanceFilterType;
import com.zalberio.midev.language.filter.EnvelopeFilter;
import com.zalberio.midev.language.filter.GeometryFilter;
import com.zalberio.midev.language.filter.GeometryJoinFilter;
import com.zalberio.midev.language.filter.GeometryOperator;
import com.zalberio.midev.language.filter.NearestFilter;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;

/**
 * Filters as SQL Server SQL: spatial filters become the geometry methods (STIntersects, STWithin,
 * ...) of the column, called on the search geometry, which goes in as a WKB parameter in the
 * column's coordinate system. Geometry columns are read as WKB through STAsBinary().
 */
class SQLServerFilterToSQL extends FilterToSQL
{
    /**
     * A suffix rather than a wrapper, because the WKB form is a method called on the column;
     * quoteIdentifier recognizes such expressions by this suffix.
     */
    private static final String AS_BINARY = ".STAsBinary()";

    SQLServerFilterToSQL(final ISyntaxSupport syntaxSupport)
    {
        super(syntaxSupport);
    }

    /** A column already wrapped in STAsBinary() stays as it is. */
    @Override
    public String quoteIdentifier(final String identifier)
    {
        // An expression built by toWKBFunction ends with this suffix. If it comes back through
        // quoteIdentifier, it is left as it is rather than quoted as a name.
        if (identifier.endsWith(AS_BINARY))
        {
            return identifier;
        }
        return super.quoteIdentifier(identifier);
    }

    @Override
    public String toWKBFunction(final String attributeName)
    {
        return quoteIdentifier(attributeName) + AS_BINARY;
    }

    @Override
    public SQLFragment<JDBCBoundParameter> toSQL(final EnvelopeFilter filter, final ITableMetadata tableMetadata)
    {
        final String column = filter.getGeometryAttributeName();
        // An envelope filter tests the column against the search envelope converted for that
        // column, as geom.STIntersects(envelope) = 1.
        return isTrue(quoteIdentifier(column), "STIntersects",
                SQLServerDataProviderUtilities.convertGeometry(filter.getSearchEnvelope(), tableMetadata, column));
    }

    @Override
    public SQLFragment<JDBCBoundParameter> toSQL(final GeometryFilter filter, final ITableMetadata tableMetadata)
    {
        final String column = filter.getGeometryAttributeName();
        final IFeatureGeometry search = filter.getSearchGeometryArgument();
        final String quoted = quoteIdentifier(column);
        // Three operators work on a shape derived from the search geometry before the general
        // mapping. CONTAINS_CENTROID tests containment of the search geometry's representative
        // point. INTERSECTS_ENVELOPE tests the column against the search envelope.
        // ENVELOPES_INTERSECT compares the column's STEnvelope() with that envelope. Every other
        // operator goes through method, which throws UnsupportedOperationException for any
        // operator it does not list.
        switch (filter.getGeometryOperator())
        {
            case CONTAINS_CENTROID:
                return isTrue(quoted, "STContains", SQLServerDataProviderUtilities.convertGeometry(
                        search.getRepresentativePoint(), tableMetadata, column));
            case INTERSECTS_ENVELOPE:
                return isTrue(quoted, "STIntersects",
                        SQLServerDataProviderUtilities.convertGeometry(search.getEnvelope(), tableMetadata, column));
            case ENVELOPES_INTERSECT:
                return isTrue(quoted + ".STEnvelope()", "STIntersects",
                        SQLServerDataProviderUtilities.convertGeometry(search.getEnvelope(), tableMetadata, column));
            default:
                return isTrue(quoted, method(filter.getGeometryOperator()),
                        SQLServerDataProviderUtilities.convertGeometry(search, tableMetadata, column));
        }
    }

    @Override
    public SQLFragment<JDBCBoundParameter> toSQL(final DistanceFilter filter, final ITableMetadata tableMetadata)
    {
        final String column = filter.getGeometryAttributeName();
        final String quoted = quoteIdentifier(column);
        // This four-argument convertGeometry also takes the filter's distance, and every case
        // below tests the column against this one fragment.
        final SQLFragment<JDBCBoundParameter> buffer = SQLServerDataProviderUtilities.convertGeometry(
                filter.getSearchGeometry(), tableMetadata, column, filter.getDistance());
        switch (filter.getDistanceFilterType())
        {
            case ENTIRELY_WITHIN:
                return isTrue(quoted, "STWithin", buffer);
            case ENTIRELY_BEYOND:
                return isTrue(quoted, "STDisjoint", buffer);
            case INTERSECTS:
                return isTrue(quoted, "STIntersects", buffer);
            // Both sides are reduced to envelopes here:
            // column.STEnvelope().STIntersects(buffer.STEnvelope()) = 1.
            case ENVELOPES_INTERSECT:
                return isTrue(quoted + ".STEnvelope()", "STIntersects",
                        new SQLFragment.Builder<JDBCBoundParameter>().append(buffer).append(".STEnvelope()").toSQLFragment());
            default:
                // Any other distance type throws an exception that names the type.
                throw new UnsupportedOperationException(filter.getDistanceFilterType().toString());
        }
    }

    @Override
    public SQLFragment<JDBCBoundParameter> toSQL(final GeometryJoinFilter filter, final ITableMetadata tableMetadata)
    {
        // Both sides are column names. The right one is wrapped as an SQL fragment so it can be
        // the method argument; it carries no bound parameter.
        final String left = quoteIdentifier(filter.getLeftAttributeName());
        final SQLFragment<JDBCBoundParameter> right = SQLFragment.valueOf(quoteIdentifier(filter.getRightAttributeName()));
        switch (filter.getGeometryOperator())
        {
            // INTERSECTS_ENVELOPE uses the right column's envelope, and ENVELOPES_INTERSECT uses
            // the envelopes of both columns. CONTAINS_CENTROID tests whether the left column
            // contains the right column's STCentroid(). Other operators go through method.
            case INTERSECTS_ENVELOPE:
                return isTrue(left, "STIntersects",
                        new SQLFragment.Builder<JDBCBoundParameter>().append(right).append(".STEnvelope()").toSQLFragment());
            case ENVELOPES_INTERSECT:
                return isTrue(left + ".STEnvelope()", "STIntersects",
                        new SQLFragment.Builder<JDBCBoundParameter>().append(right).append(".STEnvelope()").toSQLFragment());
            case CONTAINS_CENTROID:
                return isTrue(left, "STContains",
                        new SQLFragment.Builder<JDBCBoundParameter>().append(right).append(".STCentroid()").toSQLFragment());
            default:
                return isTrue(left, method(filter.getGeometryOperator()), right);
        }
    }

    /**
     * A nearest search keeps the rows within the filter's distance of the search geometry
     * ("geom.STDistance(g) <= ?", the distance in the column's units), or any row with a distance
     * when it has none; the other distance types are written as the distance filter. The executor
     * orders the rows by {@link #toDistanceSQL} and keeps the first candidates.
     */
    @Override
    public SQLFragment<JDBCBoundParameter> toSQL(final NearestFilter filter, final ITableMetadata tableMetadata)
    {
        final Length distance = filter.getDistance();
        final DistanceFilterType type = filter.getDistanceFilterType();
        // Traced cases: a 500 distance with type ENTIRELY_WITHIN becomes the same DistanceFilter.
        // A 500 distance with type INTERSECTS, or with a null type, falls through to
        // STDistance(...) <= ?. No distance at all gives STDistance(...) IS NOT NULL, whatever the
        // type.
        if (distance != null && type != null && type != DistanceFilterType.INTERSECTS)
        {
            return toSQL(new DistanceFilter(filter.getGeometryAttributeName(), filter.getSearchGeometry(), distance, type),
                    tableMetadata);
        }
        final SQLFragment.Builder<JDBCBoundParameter> builder =
                new SQLFragment.Builder<JDBCBoundParameter>().append(toDistanceSQL(filter, tableMetadata));
        if (distance == null)
        {
            return builder.append(" IS NOT NULL").toSQLFragment();
        }
        // The bound is the distance's value in the column's linear unit, so both sides of <= are
        // in the same unit.
        return builder.append(" <= ").append(new JDBCBoundParameter(new AllType(
                distance.getValue(columnUnit(filter, tableMetadata))))).toSQLFragment();
    }

    /** @return "geom.STDistance(search geometry)": the distance in the units of the column's coordinate system. */
    SQLFragment<JDBCBoundParameter> toDistanceSQL(final NearestFilter filter, final ITableMetadata tableMetadata)
    {
        final String column = filter.getGeometryAttributeName();
        // The search geometry is converted for this column, so the distance is measured in that
        // column's coordinate system.
        return new SQLFragment.Builder<JDBCBoundParameter>().append(quoteIdentifier(column)).append(".STDistance(")
                .append(SQLServerDataProviderUtilities.convertGeometry(filter.getSearchGeometry(), tableMetadata, column))
                .append(')').toSQLFragment();
    }

    /** @return the linear unit of the coordinate system of the filter's geometry column. */
    static LinearUnit columnUnit(final NearestFilter filter, final ITableMetadata tableMetadata)
    {
        // The geometry attribute is found by name, and the unit comes from the coordinate system
        // of its spatial info.
        return CoordSysUtilities.getLinearUnit(SQLServerDataProviderUtilities.getGeometryAttributeDefinition(
                tableMetadata, filter.getGeometryAttributeName()).getSpatialInfo().getCoordSys());
    }

    /** @return the geometry method that tests the operator's relation. */
    private static String method(final GeometryOperator operator)
    {
        // Only these eight operators map to a method. Any other operator reaching this switch
        // throws with its name.
        switch (operator)
        {
            case CONTAINS:
                return "STContains";
            case CROSSES:
                return "STCrosses";
            case DISJOINT:
                return "STDisjoint";
            case EQUALS:
                return "STEquals";
            case INTERSECTS:
                return "STIntersects";
            case OVERLAPS:
                return "STOverlaps";
            case TOUCHES:
                return "STTouches";
            case WITHIN:
                return "STWithin";
            default:
                throw new UnsupportedOperationException(operator.toString());
        }
    }

    /** @return "target.method(argument) = 1" */
    private static SQLFragment<JDBCBoundParameter> isTrue(final String target, final String method,
                                                          final SQLFragment<JDBCBoundParameter> argument)
    {
        // SQL Server geometry methods return a bit, not a boolean, so the call is compared with 1
        // to form a predicate.
        return new SQLFragment.Builder<JDBCBoundParameter>().append(target).append('.').append(method).append('(')
                .append(argument).append(") = 1").toSQLFragment();
    }
}
