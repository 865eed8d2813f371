package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.util.CoordSysUtilities;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.dp.jdbc.core.ISyntaxSupport;
import com.zalberio.midev.dp.jdbc.core.JDBCBoundParameter;
import com.zalberio.midev.dp.jdbc.core.SQLFragment;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryUtilities;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.impl.GeometryFactory;
import com.zalberio.midev.geometry.operations.GeometryOperations;
import com.zalberio.midev.language.filter.DistanceFilter;
import com.zalberio.midev.language.filter.EnvelopeFilter;
import com.zalberio.midev.language.filter.GeometryFilter;
import com.zalberio.midev.language.filter.GeometryOperator;
import com.zalberio.midev.persistence.wkb.WKBUtilities;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.unit.Offset;
import com.zalberio.midev.util.Code;

/**
 * Filters as SQL for databases whose geometry columns are written and read as WKB: the search
 * geometry goes in as a WKB parameter in the column's coordinate system, made a geometry by the
 * database's WKB function with the column's SRID. Subclasses spell the spatial relations.
 */
public abstract class SpatialFilterToSQL extends FilterToSQL
{
    /** 50 segments per quarter circle for the buffers of distance filters. */
    private static final int BUFFER_QUADRANT_SEGMENTS = 50;

    /**
     * Subclasses pass their syntax support through unchanged.
     */
    protected SpatialFilterToSQL(final ISyntaxSupport syntaxSupport)
    {
        super(syntaxSupport);
    }

    /** @return the name of the function that makes a geometry of WKB and an SRID. */
    public abstract String getGeometryFromWKBFunction();

    /**
     * @param operator a relation (CONTAINS, CROSSES, DISJOINT, EQUALS, INTERSECTS, OVERLAPS, TOUCHES,
     *                 WITHIN) or ENVELOPES_INTERSECT for the bounding boxes
     * @return the condition that the column is in this relation to the argument
     */
    protected abstract SQLFragment<JDBCBoundParameter> relation(GeometryOperator operator, String quotedColumn,
                                                                SQLFragment<JDBCBoundParameter> argument);

    /**
     * @return the condition that the column lies within the distance, a parameter in the unit of the
     * column's coordinate system, of the argument
     */
    protected abstract SQLFragment<JDBCBoundParameter> withinDistance(String quotedColumn,
                                                                      SQLFragment<JDBCBoundParameter> argument,
                                                                      JDBCBoundParameter distance);

    /**
     * The envelope becomes a polygon in the column's coordinate system, and the column must
     * intersect it. An envelope filter never uses any other relation.
     */
    @Override
    public SQLFragment<JDBCBoundParameter> toSQL(final EnvelopeFilter filter, final ITableMetadata tableMetadata)
    {
        final String column = filter.getGeometryAttributeName();
        return relation(GeometryOperator.INTERSECTS, quoteIdentifier(column),
                fromWKB(filter.getSearchEnvelope(), coordSys(tableMetadata, column)));
    }

    /**
     * The search geometry is first brought into the column's coordinate system. The SRID that
     * fromWKB reads from it then matches the column's, so the database compares like with like.
     */
    @Override
    public SQLFragment<JDBCBoundParameter> toSQL(final GeometryFilter filter, final ITableMetadata tableMetadata)
    {
        final String column = filter.getGeometryAttributeName();
        final CoordSys coordSys = coordSys(tableMetadata, column);
        final IFeatureGeometry search = GeometryUtilities.convertIfNecessary(filter.getSearchGeometryArgument(), coordSys);
        final String quoted = quoteIdentifier(column);
        switch (filter.getGeometryOperator())
        {
            // The column must contain one point, the representative point of the converted search
            // geometry. That point is built with the search geometry's spatial info, which after
            // the conversion is the column's.
            case CONTAINS_CENTROID:
                return relation(GeometryOperator.CONTAINS, quoted,
                        fromWKB(new GeometryFactory(search.getSpatialInfo()).newPoint(search.getRepresentativePoint())));
            // The column must intersect the bounding box of the converted search geometry, not the
            // geometry itself.
            case INTERSECTS_ENVELOPE:
                return relation(GeometryOperator.INTERSECTS, quoted, fromWKB(search.getEnvelope(), coordSys));
            // All other operators, ENVELOPES_INTERSECT among them, go to the subclass unchanged.
            default:
                return relation(filter.getGeometryOperator(), quoted, fromWKB(search));
        }
    }

    /**
     * Every case but a distance measured in a linear unit searches against a buffer around the
     * converted search geometry.
     */
    @Override
    public SQLFragment<JDBCBoundParameter> toSQL(final DistanceFilter filter, final ITableMetadata tableMetadata)
    {
        final String column = filter.getGeometryAttributeName();
        final CoordSys coordSys = coordSys(tableMetadata, column);
        final IFeatureGeometry search = GeometryUtilities.convertIfNecessary(filter.getSearchGeometry(), coordSys);
        final String quoted = quoteIdentifier(column);
        switch (filter.getDistanceFilterType())
        {
            // The column must lie within the buffer.
            case ENTIRELY_WITHIN:
                return relation(GeometryOperator.WITHIN, quoted, buffer(search, filter, coordSys));
            // The column must share no point with the buffer.
            case ENTIRELY_BEYOND:
                return relation(GeometryOperator.DISJOINT, quoted, buffer(search, filter, coordSys));
            case INTERSECTS:
                // A column in a linear unit measures the distance itself; a long/lat one is
                // searched with the buffer.
                final LinearUnit unit = CoordSysUtilities.getLinearUnit(coordSys);
                // A long/lat column has no linear unit, so the distance cannot be given to the
                // database as a number.
                if (unit == null)
                {
                    return relation(GeometryOperator.INTERSECTS, quoted, buffer(search, filter, coordSys));
                }
                // The distance is bound in the column's own unit. For example, 2 km against a
                // column in metres binds 2000.
                return withinDistance(quoted, fromWKB(search),
                        new JDBCBoundParameter(new AllType(filter.getDistance().getValue(unit))));
            // Only the bounding boxes of the column and the buffer are compared.
            case ENVELOPES_INTERSECT:
                return relation(GeometryOperator.ENVELOPES_INTERSECT, quoted, buffer(search, filter, coordSys));
            // Any other distance type is refused, so it must also stay out of
            // SpatialLanguageCapabilitiesProvider.
            default:
                throw new UnsupportedOperationException(filter.getDistanceFilterType().toString());
        }
    }

    /** @return the geometry function over the WKB of the geometry as parameter and its SRID. */
    private SQLFragment<JDBCBoundParameter> fromWKB(final IFeatureGeometry geometry)
    {
        // The WKB is bound as a parameter while the SRID is written into the SQL as an integer
        // literal. The SRID comes from the geometry's own coordinate system, so callers must pass
        // geometry already in the column's system.
        return new SQLFragment.Builder<JDBCBoundParameter>().append(getGeometryFromWKBFunction()).append('(')
                .append(new JDBCBoundParameter(new AllType(WKBUtilities.toWKB(geometry))))
                .append(',').append(getSRID(geometry.getCoordSys())).append(')').toSQLFragment();
    }

    private SQLFragment<JDBCBoundParameter> fromWKB(Envelope envelope, final CoordSys coordSys)
    {
        // If the envelope is in another coordinate system, it is copied into the column's. The
        // SRID then read from it is the column's.
        if (!coordSys.equivalent(envelope.getSpatialInfo().getCoordSys()))
        {
            envelope = envelope.getCopy(new SpatialInfo(coordSys));
        }
        return fromWKB(GeometryUtilities.convertToFeatureGeometry(envelope));
    }

    private SQLFragment<JDBCBoundParameter> buffer(final IFeatureGeometry search, final DistanceFilter filter,
                                                   final CoordSys coordSys)
    {
        // The distance is read in metres, whatever unit the filter gave it in. For example, 1.5 km
        // becomes 1500 m.
        final Offset distance = new Offset(filter.getDistance().getValue(LinearUnit.METER), LinearUnit.METER);
        return fromWKB(GeometryOperations.buffer(search, distance, BUFFER_QUADRANT_SEGMENTS));
    }

    /** @return the coordinate system of the table's geometry column. */
    private static CoordSys coordSys(final ITableMetadata tableMetadata, final String column)
    {
        // A column that is not a geometry attribute fails here with a ClassCastException.
        return ((IGeometryAttributeDefinition) tableMetadata.getAttributeDefinitions().get(column))
                .getSpatialInfo().getCoordSys();
    }

    /** @return the first EPSG code of the coordinate system, 0 when it has none. */
    public static int getSRID(final CoordSys coordSys)
    {
        // A first EPSG code that is not a plain integer makes parseInt throw
        // NumberFormatException.
        final Code code = coordSys.getCodes().getFirstCode("EPSG");
        return code == null ? 0 : Integer.parseInt(code.getCode());
    }

    /** @return the SQL/MM name (ST_Contains, ST_Intersects...) of a relation. */
    protected static String getRelationName(final GeometryOperator operator)
    {
        // CONTAINS_CENTROID, INTERSECTS_ENVELOPE and ENVELOPES_INTERSECT have no name here and
        // throw. A subclass must spell ENVELOPES_INTERSECT itself before it asks for a name.
        switch (operator)
        {
            case CONTAINS:
                return "ST_Contains";
            case CROSSES:
                return "ST_Crosses";
            case DISJOINT:
                return "ST_Disjoint";
            case EQUALS:
                return "ST_Equals";
            case INTERSECTS:
                return "ST_Intersects";
            case OVERLAPS:
                return "ST_Overlaps";
            case TOUCHES:
                return "ST_Touches";
            case WITHIN:
                return "ST_Within";
            default:
                throw new UnsupportedOperationException(operator.toString());
        }
    }
}
