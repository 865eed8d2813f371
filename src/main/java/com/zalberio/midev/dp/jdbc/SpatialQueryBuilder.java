/*
 * Writes the INSERT value list and UPDATE assignments so that each geometry attribute is wrapped
 * in the WKB function of SpatialFilterToSQL with the column's SRID, and leaves every other
 * attribute to the base JDBCQueryBuilder. The text forms put a ? marker inside the function; the
 * fragment form builds the same text and splices the given bound parameter in where that marker
 * sits. The filter converter passed in must be a SpatialFilterToSQL, and the table metadata must
 * define the geometry column under the attribute's name, or the casts in fromWKB fail.
 */
package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.dp.jdbc.core.JDBCBoundParameter;
import com.zalberio.midev.dp.jdbc.core.SQLFragment;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.metadata.Metadata;

/**
 * Builds INSERT and UPDATE statements whose geometry values are bound as WKB and made geometries by
 * the WKB function of the filter converter, a {@link SpatialFilterToSQL}, with the column's SRID.
 * Lines and areas are written as multi-part WKB; a column declared LINESTRING or POLYGON gets the
 * first part (ST_GeometryN).
 */
public class SpatialQueryBuilder extends JDBCQueryBuilder
{
    @Override
    protected void appendAttributeForInsert(final ITableMetadata tableMetadata, final StringBuilder queryBuilder,
                                            final StringBuilder valueBuilder, final IAttributeDefinition ad,
                                            final FilterToSQL filterToSQL)
    {
        // Only FEATURE_GEOMETRY attributes get the WKB function; any other type keeps the base
        // class's SQL.
        if (ad.getDataType() == AttributeType.FEATURE_GEOMETRY)
        {
            queryBuilder.append(filterToSQL.quoteIdentifier(ad.getName()));
            // The value side still holds exactly one ? marker, inside the function, so the insert
            // takes one parameter for the geometry column, as it does for any other column.
            valueBuilder.append(fromWKB(tableMetadata, ad, filterToSQL, "?"));
        }
        else
        {
            super.appendAttributeForInsert(tableMetadata, queryBuilder, valueBuilder, ad, filterToSQL);
        }
    }

    @Override
    protected void appendAttribute(final ITableMetadata tableMetadata, final StringBuilder queryBuilder,
                                   final IAttributeDefinition ad, final FilterToSQL filterToSQL)
    {
        if (ad.getDataType() == AttributeType.FEATURE_GEOMETRY)
        {
            queryBuilder.append(filterToSQL.quoteIdentifier(ad.getName())).append('=')
                    .append(fromWKB(tableMetadata, ad, filterToSQL, "?"));
        }
        else
        {
            super.appendAttribute(tableMetadata, queryBuilder, ad, filterToSQL);
        }
    }

    @Override
    protected void appendAttribute(final ITableMetadata tableMetadata,
                                   final SQLFragment.Builder<JDBCBoundParameter> queryBuilder,
                                   final IAttributeDefinition ad, final FilterToSQL filterToSQL,
                                   final JDBCBoundParameter param)
    {
        if (ad.getDataType() == AttributeType.FEATURE_GEOMETRY)
        {
            // The template is built with "?" so that its position shows where the bound parameter
            // belongs.
            final String function = fromWKB(tableMetadata, ad, filterToSQL, "?");
            // The SRID digits, commas, parentheses and ST_GeometryN wrapper hold no '?', so
            // provided the function name has none, the first '?' is the parameter slot. For a
            // function named G and SRID 4326, "G(?,4326)" splits into "G(" and ",4326)".
            final int parameterAt = function.indexOf('?');
            queryBuilder.append(filterToSQL.quoteIdentifier(ad.getName())).append('=')
                    .append(function.substring(0, parameterAt)).append(param).append(function.substring(parameterAt + 1));
        }
        else
        {
            super.appendAttribute(tableMetadata, queryBuilder, ad, filterToSQL, param);
        }
    }

    /**
     * @return "function(parameter,srid)" for the geometry column of the table, in a single-part column
     * "ST_GeometryN(function(parameter,srid),1)"
     */
    private static String fromWKB(final ITableMetadata tableMetadata, final IAttributeDefinition ad,
                                  final FilterToSQL filterToSQL, final String parameter)
    {
        // The definition is looked up in the table metadata by the attribute's name, and the cast
        // requires it to be a geometry definition.
        final IGeometryAttributeDefinition geometryDef =
                (IGeometryAttributeDefinition) tableMetadata.getAttributeDefinitions().get(ad.getName());
        // getSRID gives 0 when the coordinate system has no EPSG code, so the literal is then
        // "G(?,0)".
        final String function = ((SpatialFilterToSQL) filterToSQL).getGeometryFromWKBFunction() + '(' + parameter
                + ',' + SpatialFilterToSQL.getSRID(geometryDef.getSpatialInfo().getCoordSys()) + ')';
        final Metadata type = geometryDef.getDataSourceAttributeMetadata()
                .get(SpatialAttributeDefinitionProvider.GEOMETRY_TYPE);
        // matches needs the whole string, so only LINESTRING, POLYGON, LINESTRINGM and POLYGONM
        // are wrapped, in that exact case. "POLYGONM" gives "ST_GeometryN(G(?,4326),1)", while
        // "MULTIPOLYGON" or a missing type keeps the plain function.
        return type != null && type.getValue().matches("(LINESTRING|POLYGON)M?") ? "ST_GeometryN(" + function + ",1)"
                : function;
    }
}
