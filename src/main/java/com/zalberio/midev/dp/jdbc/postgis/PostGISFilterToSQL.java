package com.zalberio.midev.dp.jdbc.postgis;

import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.dp.jdbc.SpatialFilterToSQL;
import com.zalberio.midev.dp.jdbc.core.ISyntaxSupport;
import com.zalberio.midev.dp.jdbc.core.JDBCBoundParameter;
import com.zalberio.midev.dp.jdbc.core.SQLFragment;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.language.filter.GeometryOperator;

/**
 * Filters as PostGIS SQL: spatial relations are the ST_ functions of the column and the search
 * geometry (ST_Intersects, ST_Within...), bounding boxes meet with &&, distances in a projected
 * column go through ST_DWithin. Geometry columns are read as WKB through ST_AsBinary.
 */
public class PostGISFilterToSQL extends SpatialFilterToSQL
{
    /**
     * Kept as a constant so quoteIdentifier can recognise what toWKBFunction produced.
     */
    private static final String AS_BINARY = "ST_AsBinary(";

    public PostGISFilterToSQL(final ISyntaxSupport syntaxSupport)
    {
        super(syntaxSupport);
    }

    /** A column already wrapped in ST_AsBinary stays as it is. */
    @Override
    public String quoteIdentifier(final String identifier)
    {
        // toWKBFunction's output can come back through here, and quoting it would turn the
        // function call into one identifier name.
        if (identifier.startsWith(AS_BINARY))
        {
            return identifier;
        }
        return super.quoteIdentifier(identifier);
    }

    /** PostgreSQL compares a boolean column with a boolean, not with the 1 or 0 of other databases. */
    @Override
    public SQLFragment<JDBCBoundParameter> toSQL(final IAttributeValue value, final ITableMetadata tableMetadata)
    {
        // Bound as a boolean parameter so a boolean column is compared with true or false rather
        // than 1 or 0.
        if (value.getDataType() == AttributeType.BOOLEAN)
        {
            return SQLFragment.valueOf(new JDBCBoundParameter(new AllType(value.getBoolean())));
        }
        return super.toSQL(value, tableMetadata);
    }

    @Override
    public String toWKBFunction(final String attributeName)
    {
        // For example, column geom gives ST_AsBinary("geom"), with the quoting of the syntax
        // support.
        return AS_BINARY + quoteIdentifier(attributeName) + ')';
    }

    @Override
    public String getGeometryFromWKBFunction()
    {
        return "ST_GeomFromWKB";
    }

    @Override
    protected SQLFragment<JDBCBoundParameter> relation(final GeometryOperator operator, final String quotedColumn,
                                                       final SQLFragment<JDBCBoundParameter> argument)
    {
        // && only tests bounding boxes, so ENVELOPES_INTERSECT needs no ST_ function. Every other
        // operator takes the name getRelationName gives.
        final SQLFragment.Builder<JDBCBoundParameter> sql = new SQLFragment.Builder<JDBCBoundParameter>();
        if (operator == GeometryOperator.ENVELOPES_INTERSECT)
        {
            return sql.append('(').append(quotedColumn).append(" && ").append(argument).append(')').toSQLFragment();
        }
        return sql.append(getRelationName(operator)).append('(').append(quotedColumn).append(',').append(argument)
                .append(')').toSQLFragment();
    }

    @Override
    protected SQLFragment<JDBCBoundParameter> withinDistance(final String quotedColumn,
                                                             final SQLFragment<JDBCBoundParameter> argument,
                                                             final JDBCBoundParameter distance)
    {
        // ST_DWithin compares in the units of the column's SRID, so the bound distance must
        // already be in those units.
        return new SQLFragment.Builder<JDBCBoundParameter>().append("ST_DWithin(").append(quotedColumn).append(',')
                .append(argument).append(',').append(distance).append(')').toSQLFragment();
    }
}
