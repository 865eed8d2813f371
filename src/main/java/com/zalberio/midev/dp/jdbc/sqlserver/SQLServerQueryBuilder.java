/*
 * Writes geometry attributes as SQL Server spatial constructor calls instead of plain values in
 * the JDBC statements built by the parent builder. Each override first checks for FEATURE_GEOMETRY
 * and hands any other attribute to the superclass unchanged. For geometry it emits the quoted
 * column name and a geometry:: or geography::STGeomFromWKB call, chosen by the column type, taking
 * the WKB parameter and the column's EPSG code. The insert variant writes the column and the value
 * into separate builders, while the two update variants write column=expression into one.
 */
package com.zalberio.midev.dp.jdbc.sqlserver;

import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.dp.jdbc.FilterToSQL;
import com.zalberio.midev.dp.jdbc.JDBCQueryBuilder;
import com.zalberio.midev.dp.jdbc.core.JDBCBoundParameter;
import com.zalberio.midev.dp.jdbc.core.SQLFragment;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;

/**
 * Build SQL queries for a given table.
 */
class SQLServerQueryBuilder extends JDBCQueryBuilder{
   

    @Override 
    protected void appendAttributeForInsert(ITableMetadata tableMetadata, StringBuilder queryBuilder, StringBuilder valueBuilder, IAttributeDefinition ad, FilterToSQL filterToSQL) {
        if (ad.getDataType() == AttributeType.FEATURE_GEOMETRY) {
            // The cast assumes the metadata entry found under this attribute's name is a geometry
            // definition.
            IGeometryAttributeDefinition geometryDef = (IGeometryAttributeDefinition) tableMetadata.getAttributeDefinitions().get(ad.getName());
            queryBuilder.append(filterToSQL.quoteIdentifier(geometryDef.getName()));
            // The column type decides both the constructor prefix and whether MakeValid is
            // appended below.
            boolean isGeography = SQLServerDataProviderUtilities.isGeographyColumnType(geometryDef);
            if (isGeography) {
                valueBuilder.append("geography::STGeomFromWKB");
            } else {
                valueBuilder.append("geometry::STGeomFromWKB");
            }
            // The WKB bytes stay a JDBC placeholder while the SRID is inlined, so if getEPSGCode
            // gives 4326 the value becomes geometry::STGeomFromWKB(?,4326).
            valueBuilder.append("(?,");
            valueBuilder.append(SQLServerDataProviderUtilities.getEPSGCode(geometryDef.getSpatialInfo().getCoordSys()));
            valueBuilder.append(')');
            // Only geography values are wrapped in MakeValid; geometry values are stored as
            // parsed.
            if (isGeography) {
                valueBuilder.append(".MakeValid()");
            }
        } else {
            // Non-geometry attributes keep the generic column and value handling.
            super.appendAttributeForInsert(tableMetadata, queryBuilder, valueBuilder, ad, filterToSQL);
        }
    }

    @Override
    protected void appendAttribute(ITableMetadata tableMetadata, StringBuilder queryBuilder, IAttributeDefinition ad, FilterToSQL filterToSQL) {
        if (ad.getDataType() == AttributeType.FEATURE_GEOMETRY) {
            IGeometryAttributeDefinition geometryDef = (IGeometryAttributeDefinition) tableMetadata.getAttributeDefinitions().get(ad.getName());
            // The update form puts name and constructor into one builder as column=expression.
            queryBuilder.append(filterToSQL.quoteIdentifier(geometryDef.getName()))
            .append('=');
            boolean isGeography = SQLServerDataProviderUtilities.isGeographyColumnType(geometryDef);
            if (isGeography) {
                queryBuilder.append("geography::STGeomFromWKB");
            } else {
                queryBuilder.append("geometry::STGeomFromWKB");
            }
            queryBuilder.append("(?,");
            queryBuilder.append(SQLServerDataProviderUtilities.getEPSGCode(geometryDef.getSpatialInfo().getCoordSys()));
            queryBuilder.append(')');
            if (isGeography) {
                queryBuilder.append(".MakeValid()");
            }
        } else {
            super.appendAttribute(tableMetadata, queryBuilder, ad, filterToSQL);
        }
    }
    
    @Override
    protected void appendAttribute(ITableMetadata tableMetadata, SQLFragment.Builder<JDBCBoundParameter> queryBuilder, IAttributeDefinition ad, FilterToSQL filterToSQL, JDBCBoundParameter param) {
        if (ad.getDataType() == AttributeType.FEATURE_GEOMETRY) {
            IGeometryAttributeDefinition geometryDef = (IGeometryAttributeDefinition) tableMetadata.getAttributeDefinitions().get(ad.getName());
            queryBuilder.append(filterToSQL.quoteIdentifier(geometryDef.getName()))
            .append('=');
            boolean isGeography = SQLServerDataProviderUtilities.isGeographyColumnType(geometryDef);
            if (isGeography) {
                queryBuilder.append("geography::STGeomFromWKB");
            } else {
                queryBuilder.append("geometry::STGeomFromWKB");
            }
            queryBuilder.append('(');
            // The bound parameter object is appended in place of a literal question mark, so its
            // value travels with the fragment.
            queryBuilder.append(param); 
            queryBuilder.append(',');
            queryBuilder.append(SQLServerDataProviderUtilities.getEPSGCode(geometryDef.getSpatialInfo().getCoordSys()));
            queryBuilder.append(')');
            if (isGeography) {
                queryBuilder.append(".MakeValid()");
            }
        } else {
            // Non-geometry attributes pass the same bound parameter on to the generic handling.
            super.appendAttribute(tableMetadata, queryBuilder, ad, filterToSQL, param);
        }
    }
}
