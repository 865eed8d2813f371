package com.zalberio.midev.dp.jdbc.sqlserver;

import com.zalberio.midev.coordsys.CodeSet;
import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.dp.jdbc.IJDBCTableMetadata;
import com.zalberio.midev.dp.jdbc.core.JDBCBoundParameter;
import com.zalberio.midev.dp.jdbc.core.JDBCIndex;
import com.zalberio.midev.dp.jdbc.core.JDBCUtilities;
import com.zalberio.midev.dp.jdbc.core.SQLFragment;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryUtilities;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.impl.GeometryFactory;
import com.zalberio.midev.geometry.operations.GeometryOperations;
import com.zalberio.midev.language.filter.DistanceFilter;
import com.zalberio.midev.language.filter.DistanceFilterType;
import com.zalberio.midev.language.filter.EnvelopeFilter;
import com.zalberio.midev.language.filter.GeometryFilter;
import com.zalberio.midev.language.filter.GeometryOperator;
import com.zalberio.midev.language.filter.IFilter;
import com.zalberio.midev.language.filter.LogicalFilter;
import com.zalberio.midev.language.filter.LogicalOperator;
import com.zalberio.midev.metadata.Metadata;
import com.zalberio.midev.persistence.wkb.WKBUtilities;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.unit.Offset;
import com.zalberio.midev.util.Code;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;

import org.apache.commons.dbutils.DbUtils;

/**
 * Provides utility methods used by the SQL Server data provider. Also
 * contains commonly used constants.
 */
public final class SQLServerDataProviderUtilities {

    /**
     * The DB_TABLE metadata entity type for tables.
     */
    static final String ENTITY_TYPE_TABLE = "TABLE";

    /**
     * Compared case-insensitively against the columnDataType metadata value.
     */
    private static final String GEOGRAPHY = "GEOGRAPHY";
    /**
     * SQL Server Product Version Metadata constant for reading it from
     * DataSourceAttributeMetadata.
     */
    static final String SQLSERVER_PRODUCT_VERSION = "SQLServerProductVersion";

    /**
     * Do not allow instantiation.
     */
    private SQLServerDataProviderUtilities() {
        // do nothing.
    }

    /**
     * Determines whether given a geometry IAttributeDefinition that is sourced from a SQL Server 2008 data source.
     *
     * @param attributeDefinition the attributeDefinition to check
     * @return true if input attributeDefinition is not null and is sourced from a SQL Server 2008 data source, false otherwise.
     */
    static boolean isSQLServer2008(final IAttributeDefinition attributeDefinition) {

        // Null is treated as not SQL Server 2008 rather than raising an error.
        if (attributeDefinition == null) {
            return false;
        }

        // read product version
        final Metadata metadata = attributeDefinition.getDataSourceAttributeMetadata();
        if (metadata == null) {
            return false;
        }
        final Metadata productVersionMeta = metadata.get(SQLSERVER_PRODUCT_VERSION);
        // and check.
        return productVersionMeta != null && SQLServerVersion.SQLServer2008.isVersion(productVersionMeta.getValue());
    }

    /**
     * Determines whether the attributeDefinition is a geography column type,
     *
     * @param attributeDefinition the attributeDefinition to check
     * @return true if input attributeDefinition is not null and is a geography column type, false otherwise.
     */
    static boolean isGeographyColumnType(final IGeometryAttributeDefinition attributeDefinition) {

        if (attributeDefinition == null) {
            return false;
        }

        // Missing metadata or a missing columnDataType entry both count as a geometry column, not
        // a geography one.
        final Metadata metadata = attributeDefinition.getDataSourceAttributeMetadata();
        if (metadata == null) {
            return false;
        }

        final Metadata dataType = metadata.get("columnDataType");
        return dataType != null && GEOGRAPHY.equalsIgnoreCase(dataType.getValue());
    }

    /**
     * Gets the MapInfo EPSG code for the spatial column of a table. Return 0 if a EPSG code was not found.
     *
     * @param connection the open database connection to use.
     * @param columnName the name of the spatial column for which to get the SRID of.
     * @param tableName the table name to query for.
     * @param schema the schema of the table.
     * @return the EPSG code for the given spatial column of the table.
     * @throws SQLServerDataAccessException if a problem accessing the Microsoft SQL Server database is encountered.
     */
    static int getEPSGCodeForSpatialColumn(final Connection connection, final String columnName,
            final String tableName, final String schema) {
        ResultSet resultSet = null;

        try {
            // The query is built from the raw names; the single result column is read as an
            // integer SRID.
            resultSet = JDBCUtilities.executeSelect(connection, SQLServerQueries.getSRIDQuery(columnName, schema, tableName), null, false);
            // No row means no registered SRID, reported as 0 like an unknown code.
            if (!resultSet.next()) {
                return 0;
            }
            return resultSet.getInt(1);

        } catch (final Exception ex) {
            // Any failure, including SQLException, is wrapped; the driver's message is used as the
            // message key.
            throw new SQLServerDataAccessException(ex.getMessage(), ex);
        } finally {
            // Closes the result set on every path, including the early return of 0.
            DbUtils.closeQuietly(resultSet);
        }
    }

    /**
     * Does the order by statement have an ascending or descending direction statement?
     *
     * @param orderBy the order by statement to check.
     * @return true if the order by statement contains an ascending or descending direction statement, false otherwise.
     */
    static boolean isOrderByDirectionPresent(final String orderBy) {
        if (orderBy == null) {
            return false;
        }
        // The leading space and index above 0 require a word before the direction, so "name asc"
        // matches but "asc" alone or "ascending" without a space does not; "name descending" still
        // matches " desc".
        return orderBy.toLowerCase().indexOf(" asc") > 0 || orderBy.toLowerCase().indexOf(" desc") > 0;
    }

    /**
     * Get the EPSG code for the MapInfo corresponding to the input IFeatureGeometry's coordsys. The MapInfo EPSG is
     * returned. A EPSG of value 0 maybe returned if EPSG cannot be found for the coordsys.
     *
     * @param featureGeometry the IFeatureGeometry to return the EPSG for.
     * @return the EPSG if found; otherwise 0.
     */
    public static int getEPSGCode(final IFeatureGeometry featureGeometry) {
        return getEPSGCode(featureGeometry.getCoordSys());
    }

    /**
     * Gets the EPSG code for the input CoordSys. A EPSG of value 0 maybe returned if EPSG cannot be found for the coordsys.
     * @param coordSys the coordsys to search for the code.
     * @return the EPSG of the coordsys if found; otherwise 0.
     */
    static int getEPSGCode(final CoordSys coordSys) {
        // find the first EPSG code.
        final Code code = coordSys.getCodes().getFirstCode("EPSG");
        // Only the first EPSG code counts; a non-numeric code makes parseInt throw
        // NumberFormatException.
        if (code != null) {
            return Integer
            .parseInt(code.getCode());
        }
        return 0;
    }

    /**
     * Creates "with" index query sql for the specified IFilter instance
     * @param jdbcTableMetadata the metadata used to create the index query
     * @param filter the filter to transform to sql
     * @return string representing the "with" index query. Null if no index is to be used.
     */
    static String createSpatialIndexSql(final IJDBCTableMetadata jdbcTableMetadata, final IFilter filter) {
        // Direct spatial filters are handled by type; anything else, including null, falls through
        // to null so no index hint is added.
        if (filter instanceof DistanceFilter) {
            return createSpatialIndexSql(jdbcTableMetadata, (DistanceFilter)filter);
        }
        if (filter instanceof GeometryFilter) {
            return createSpatialIndexSql(jdbcTableMetadata, (GeometryFilter)filter);
        }
        if (filter instanceof EnvelopeFilter) {
            return createSpatialIndexSql(jdbcTableMetadata, (EnvelopeFilter)filter);
        }
        if (filter instanceof LogicalFilter) {
            final LogicalFilter logicalFilter = (LogicalFilter)filter;
            // An index hint on one side of OR could not help the other side, so OR never produces
            // a hint.
            if (logicalFilter.getLogicalOperator() == LogicalOperator.OR) {
                // we do not support using index in any operand of the OR anyway. No need to go further
                return null;
            }
            // For AND-like filters the first operand that yields a hint wins, searched depth-first
            // through nested logical filters; operands that cannot yield one are skipped.
            for (final IFilter childFilter : logicalFilter.getOperands()) {
                if (!(childFilter instanceof GeometryFilter || childFilter instanceof DistanceFilter
                        || childFilter instanceof EnvelopeFilter || childFilter instanceof LogicalFilter)) {
                    continue;
                }
                final String indexSql = createSpatialIndexSql(jdbcTableMetadata, childFilter);
                if (indexSql != null) {
                    // only use the first one.
                    return indexSql;
                }
            }
        }

        return null;
    }

    /**
     * Only the filter type and column matter; the distance itself has no effect on whether the
     * index is used.
     */
    private static String createSpatialIndexSql(final IJDBCTableMetadata jdbcTableMetadata, final DistanceFilter filter) {
        return createSpatialIndexSql(jdbcTableMetadata,
                filter.getDistanceFilterType(),
                filter.getGeometryAttributeName());
    }

    private static String createSpatialIndexSql(final IJDBCTableMetadata jdbcTableMetadata, final EnvelopeFilter filter) {
        final JDBCIndex jdbcIndex = jdbcTableMetadata.getIndex(filter.getGeometryAttributeName());
        if (jdbcIndex == null) {
            return null;
        }
        return toSQL(jdbcIndex);
    }

    private static String createSpatialIndexSql(final IJDBCTableMetadata jdbcTableMetadata,
            final DistanceFilterType distanceFilterType, final String geometryColumnName) {
        final JDBCIndex jdbcIndex = jdbcTableMetadata.getIndex(geometryColumnName);
        if (jdbcIndex == null) {
            return null;
        }
        // Beyond searches match rows outside the shape, where the spatial index cannot narrow the
        // candidates.
        switch (distanceFilterType) {
            case CENTROID_BEYOND:
            case ENTIRELY_BEYOND:
                // no index is used for searches outside the shape.
                return null;
            default:
                return toSQL(jdbcIndex);
        }
    }

    private static String createSpatialIndexSql(final IJDBCTableMetadata jdbcTableMetadata, final GeometryFilter filter) {
        final String geometryColumnName = filter.getGeometryAttributeName();

        // The attribute is looked up before the index, so an unknown column name leaves geomAttDef
        // null and fails at getName below.
        final IGeometryAttributeDefinition geomAttDef = (IGeometryAttributeDefinition)jdbcTableMetadata
        .getAttributeDefinitions().get(geometryColumnName);
        if (isGeographyColumnType(geomAttDef)) {
            // no index is used for geography columns
            return null;
        }

        final JDBCIndex jdbcIndex = jdbcTableMetadata.getIndex(geomAttDef.getName());
        if (jdbcIndex == null) {
            return null;
        }
        final GeometryOperator geometryOperator = filter.getGeometryOperator();
        // CROSSES and DISJOINT get no hint; every other operator uses the column's index.
        switch (geometryOperator) {
            case CROSSES:
            case DISJOINT:
                // no index is used for CROSSES and DISJOINT.
                return null;
            default:
                return toSQL(jdbcIndex);
        }
    }

    private static String toSQL(final JDBCIndex jdbcIndex) {
        final StringBuilder withSQL = new StringBuilder();
        // The index name is quoted but not escaped, so a name containing a double quote would
        // break the hint, e.g. index "ix" gives WITH(INDEX("ix")).
        withSQL.append(" WITH(INDEX(\"");
        withSQL.append(jdbcIndex.getIndexName());
        withSQL.append("\"))");
        return withSQL.toString();
    }

    /**
     * Determines if the LogicalFilter has a GeometryFilter, DistanceFilter or
     * EnvelopeFilter as one of its childFilters, including nested logical filters.
     *
     * @param filter the logicalFilter
     * @return true if filter contains a GeometryFilter, DistanceFilter EnvelopeFilter
     */
    static boolean hasSpatialFilter(final LogicalFilter filter) {
        // Searches nested logical filters depth-first and stops at the first spatial filter found
        // at any depth.
        boolean hasSpatialFilter = false;
        final List<IFilter> operands = filter.getOperands();
        for (final IFilter childFilter : operands) {
            if (childFilter instanceof GeometryFilter || childFilter instanceof DistanceFilter || childFilter instanceof EnvelopeFilter) {
                hasSpatialFilter = true;
                break;
            } else if (childFilter instanceof LogicalFilter) {
                hasSpatialFilter = hasSpatialFilter((LogicalFilter)childFilter);
                if (hasSpatialFilter) {
                    break;
                }
            }
        }
        return hasSpatialFilter;
    }

    /**
     * Convert the input IFeatureGeometry to geometry:STGeomFromWKB(?,4326); where ? will be the WKB Representation of the
     * IFeatureGeometry that is contained within the returned SQLFragment.
     *
     * @param searchGeometry the search geometry
     * @param tableMetadata the tableMetadata that has the coordsys of the spatial column to convert geometry to
     * @param geomColumn the spatial column to convert to
     * @return the sql fragment representing the input IFeatureGeometry as a geometry:STGeomFromWKB query statement.
     */
    static SQLFragment<JDBCBoundParameter> convertGeometry(final IFeatureGeometry searchGeometry,
            final ITableMetadata tableMetadata, final String geomColumn) {
        final IGeometryAttributeDefinition geomAttDefinition = getGeometryAttributeDefinition(tableMetadata, geomColumn);
        final CoordSys dbTableCoordSys = geomAttDefinition.getSpatialInfo().getCoordSys();
        // The search geometry is moved into the column's coordinate system first so the WKB and
        // the SRID sent match the stored data.
        return toSQLServerGeometry(GeometryUtilities.convertIfNecessary(searchGeometry, dbTableCoordSys));
    }

    /**
     * Creates a geometry from a DirectPosition, which then is then converted to geometry:STGeomFromWKB(?,4326); where ? will be the WKB Representation of the
     * IFeatureGeometry that is contained within the returned SQLFragment.
     *
     * @param representativePoint the representative point.
     * @param tableMetadata the tableMetadata that has the coordsys of the spatial column to convert geometry to
     * @param geomColumn the spatial column to convert to
     * @return the sql fragment representing the rep point as a geometry:STGeomFromWKB query statement
     */
    static SQLFragment<JDBCBoundParameter> convertGeometry(final DirectPosition representativePoint, final ITableMetadata tableMetadata, final String geomColumn) {
        final IGeometryAttributeDefinition geomAttDefinition = getGeometryAttributeDefinition(tableMetadata, geomColumn);
        final GeometryFactory geometryFactory = new GeometryFactory(geomAttDefinition.getSpatialInfo());
        return toSQLServerGeometry(geometryFactory.newPoint(representativePoint));
    }

    /**
     * Converts an envelope to geometry:STGeomFromWKB(?,4326); where ? will be the WKB Representation of the
     * IFeatureGeometry that is contained within the returned SQLFragment.
     *
     * @param envelope the envelope to convert
     * @param tableMetadata the tableMetadata that has the coordsys of the spatial column to convert the envelope to.
     * @param geomColumn the spatial column to convert to
     * @return the sql fragment representing the envelope as a geometry:STGeomFromWKB query statement
     */
    static SQLFragment<JDBCBoundParameter> convertGeometry(final Envelope envelope, final ITableMetadata tableMetadata,
            final String geomColumn) {
        // The envelope is only copied when its coordinate system differs, avoiding a copy in the
        // common case.
        Envelope finalEnvelope = envelope;
        final IGeometryAttributeDefinition geomAttDefinition = getGeometryAttributeDefinition(tableMetadata, geomColumn);
        if (!geomAttDefinition.getSpatialInfo().getCoordSys().equivalent(finalEnvelope.getSpatialInfo().getCoordSys())) {
            finalEnvelope = finalEnvelope.getCopy(geomAttDefinition.getSpatialInfo());
        }
        return toSQLServerGeometry(GeometryUtilities.convertToFeatureGeometry(finalEnvelope));
    }

    /**
     * Buffers the input IFeatureGeometry and converts it to geometry:STGeomFromWKB(?,4326); where ? will be the WKB
     * Representation of the buffered IFeatureGeometry that is contained within the returned SQLFragment.
     *
     * @param searchGeometry the search geometry
     * @param tableMetadata the tableMetadata that has the coordsys of the spatial column to convert geometry to
     * @param geomColumn the spatial column to convert to
     * @param maxdistance the buffer distance
     * @return the sql fragment representing the buffered IFeatureGeometry as a geometry:STGeomFromWKB query statement.
     */
    static SQLFragment<JDBCBoundParameter> convertGeometry(final IFeatureGeometry searchGeometry,
            final ITableMetadata tableMetadata, final String geomColumn, final Length maxdistance) {
        IGeometryAttributeDefinition geomAttDefinition;
        geomAttDefinition = getGeometryAttributeDefinition(tableMetadata, geomColumn);
        final IFeatureGeometry bufferedGeom = createBuffer(searchGeometry, geomAttDefinition, maxdistance);
        return toSQLServerGeometry(bufferedGeom);
    }

    /**
     * Converts the input IFeatureGeometry to the coordsys of the spatial column if necessary and buffers it.
     *
     * @param searchGeometry the search geometry
     * @param geomAttDefinition the geometry attribute that has the coordsys of the spatial column to convert geometry to
     * @param maxdistance the buffer distance
     * @return the buffered IFeatureGeometry
     */
    static IFeatureGeometry createBuffer(final IFeatureGeometry searchGeometry, final IGeometryAttributeDefinition geomAttDefinition,
            final Length maxdistance) {
        final CoordSys dbTableCoordSys = geomAttDefinition.getSpatialInfo().getCoordSys();
        final IFeatureGeometry geomInTableCoordsys = GeometryUtilities.convertIfNecessary(searchGeometry, dbTableCoordSys);
        // construct the buffer
        final Offset distance = new Offset(maxdistance.getValue(LinearUnit.METER), LinearUnit.METER);
        // 50 segments per quarter circle give 200 segments around a full buffered curve, trading
        // precision against WKB size.
        final int numberOfQuadrantSegments = 50;
        return GeometryOperations.buffer(geomInTableCoordsys, distance, numberOfQuadrantSegments);
    }

    /**
     * Creates an SQLFragment representing the input IFeatureGeometry as a valid expression of a WKB string.
     *
     * @param featureGeometry the IFeatureGeometry to create the SQLFragment for.
     * @return the sql fragment for the input IFeatureGeometry explaining it as a WKB string.
     */
    static SQLFragment<JDBCBoundParameter> toSQLServerGeometry(final IFeatureGeometry featureGeometry) {
        final SQLFragment.Builder<JDBCBoundParameter> geometryBuilder = new SQLFragment.Builder<JDBCBoundParameter>();
        final CoordSys coordSys = featureGeometry.getCoordSys();
        // The geometry goes to the server as a bound WKB parameter, not inlined SQL text.
        final AllType paramValue = new AllType(WKBUtilities.toWKB(featureGeometry));
        final JDBCBoundParameter jdbcBoundParameter = new JDBCBoundParameter(paramValue);
        geometryBuilder.append("geometry::STGeomFromWKB");
        geometryBuilder.append('(');
        geometryBuilder.append(jdbcBoundParameter);
        geometryBuilder.append(',');
        // The SRID is written straight into the SQL text; a coordinate system without an EPSG code
        // writes 0.
        geometryBuilder.append(getSRID(coordSys));
        geometryBuilder.append(')');

        return geometryBuilder.toSQLFragment();
    }

    static IGeometryAttributeDefinition getGeometryAttributeDefinition(final ITableMetadata tableMetadata, final String geomColumn) {
        final AttributeDefinitionCollection attDefCollection = tableMetadata.getAttributeDefinitions();
        // Returns null for an unknown column and throws ClassCastException if the column is not a
        // geometry attribute.
        final IGeometryAttributeDefinition geomAttDefinition = (IGeometryAttributeDefinition)attDefCollection.get(geomColumn);
        return geomAttDefinition;
    }

    /**
     * Gets the SRID out of a coordsys instance
     *
     * @param coordSys the coordsys to get srid from
     * @return the value of the SRID. When the coordsys does not have a SRID return 0.
     */
    private static String getSRID(final CoordSys coordSys) {
        final CodeSet codeSet = coordSys.getCodes();
        final Code code = codeSet.getFirstCode("EPSG");
        // Mirrors getEPSGCode but returns the code text unparsed, so a non-numeric code reaches
        // the SQL unchanged.
        if (code == null) {
            return String.valueOf(0);
        }
        return code.getCode();
    }
}
