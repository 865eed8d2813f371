package com.zalberio.midev.dp.jdbc.hana;

import com.zalberio.midev.dp.jdbc.SpatialFilterToSQL;
import com.zalberio.midev.dp.jdbc.core.ISyntaxSupport;
import com.zalberio.midev.dp.jdbc.core.JDBCBoundParameter;
import com.zalberio.midev.dp.jdbc.core.SQLFragment;
import com.zalberio.midev.language.filter.GeometryOperator;

/**
 * Filters as SAP HANA SQL: spatial relations are the ST_ methods of the column called on the
 * search geometry, true when they return 1 ("geom".ST_Intersects(...) = 1); distances in a
 * projected column go through ST_WithinDistance. Geometry columns are read as WKB through the
 * ST_AsBinary() method.
 */
public class SAPHanaFilterToSQL extends SpatialFilterToSQL
{
    private static final String AS_BINARY = ".ST_AsBinary()";

    public SAPHanaFilterToSQL(final ISyntaxSupport syntaxSupport)
    {
        super(syntaxSupport);
    }

    /** A column already read through ST_AsBinary() stays as it is. */
    @Override
    public String quoteIdentifier(final String identifier)
    {
        // Lets a column already wrapped by toWKBFunction come back through here without being
        // quoted again as one whole name.
        if (identifier.endsWith(AS_BINARY))
        {
            return identifier;
        }
        return super.quoteIdentifier(identifier);
    }

    @Override
    public String toWKBFunction(final String attributeName)
    {
        // For geom this gives the quoted name followed by .ST_AsBinary(), such as
        // "geom".ST_AsBinary().
        return quoteIdentifier(attributeName) + AS_BINARY;
    }

    @Override
    public String getGeometryFromWKBFunction()
    {
        // The statements wrap the bound WKB bytes in this constructor.
        return "ST_GeomFromWKB";
    }

    @Override
    protected SQLFragment<JDBCBoundParameter> relation(final GeometryOperator operator, final String quotedColumn,
                                                       final SQLFragment<JDBCBoundParameter> argument)
    {
        final SQLFragment.Builder<JDBCBoundParameter> sql = new SQLFragment.Builder<JDBCBoundParameter>();
        // Compares the envelopes of both the column and the search geometry, not the geometries
        // themselves.
        if (operator == GeometryOperator.ENVELOPES_INTERSECT)
        {
            return sql.append(quotedColumn).append(".ST_Envelope().ST_Intersects(").append(argument)
                    .append(".ST_Envelope()) = 1").toSQLFragment();
        }
        // The method name comes from getRelationName, for example "geom".ST_Intersects(arg) = 1.
        return sql.append(quotedColumn).append('.').append(getRelationName(operator)).append('(').append(argument)
                .append(") = 1").toSQLFragment();
    }

    @Override
    protected SQLFragment<JDBCBoundParameter> withinDistance(final String quotedColumn,
                                                             final SQLFragment<JDBCBoundParameter> argument,
                                                             final JDBCBoundParameter distance)
    {
        // The distance is a bound parameter after the search geometry:
        // "geom".ST_WithinDistance(arg, ?) = 1.
        return new SQLFragment.Builder<JDBCBoundParameter>().append(quotedColumn).append(".ST_WithinDistance(")
                .append(argument).append(',').append(distance).append(") = 1").toSQLFragment();
    }
}
