/*
 * Computes legend metadata for a GeoPackage table: one aggregate per distinct style and geometry
 * type, with a feature count and, if asked, the most common description. A single SQL query groups
 * rows by the native geometry type function and counts them. Each group may trigger a second query
 * for its description, then maps the type name to a GeometryType and merges it into an aggregate
 * list. The last result is cached under its description column and view and reused until the table
 * reports a change. Each build opens its own connection and closes it before returning.
 */
package com.zalberio.midev.dp.geopackage;

import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.data.LegendAggregate;
import com.zalberio.midev.data.LegendMetadata;
import com.zalberio.midev.dp.geopackage.exception.GeoPackageDataAccessException;
import com.zalberio.midev.dp.geopackage.exception.UnknownGeometryTypeException;
import com.zalberio.midev.dp.jdbc.FilterToSQL;
import com.zalberio.midev.dp.jdbc.IJDBCTableMetadata;
import com.zalberio.midev.dp.jdbc.JDBCNamedTableDefinition;
import com.zalberio.midev.dp.jdbc.core.JDBCUtilities;
import com.zalberio.midev.dp.jdbc.utils.JdbcDataAccessUtilities;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.feature.util.FeatureUtilities;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.style.CompositeStyle;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.util.LegendMetadataKey;
import com.zalberio.midev.util.LegendUtilities;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.DbUtils;

/**
 * Implementation for geopackage data source. Check performance on large
 * datasource.
 *
 */
final class GeoPackageLegendProvider {

    /**
     * Used only for debug output of the generated SQL.
     */
    private static final Logger LOG = Logger.getInstance(GeoPackageLegendProvider.class);
    /**
     * Native function used in both the grouping query and the description query to read a
     * geometry's type name.
     */
    private static final String NATIVE_GEOMETRY_TYPE_FUNCTION = "ST_GeometryType";

    private final GeoPackageTable m_jdbcTable;

    /**
     * One-entry cache: holds only the most recent key and result, so a call with a different key
     * rebuilds and replaces it.
     */
    private Map.Entry<LegendMetadataKey, LegendMetadata> m_legendMetadata;

    /**
     * Constructor
     *
     * @param jdbcTable table
     */
    GeoPackageLegendProvider(final GeoPackageTable jdbcTable) {
        m_jdbcTable = jdbcTable;
    }

    /**
     * @param descriptionColumn column to get description from
     * @param view              view window
     * @return collection of styles used by the table within the view
     */
    LegendMetadata getLegendMetadata(final String descriptionColumn, final Envelope view) {

        final LegendMetadataKey key = new LegendMetadataKey(descriptionColumn, view);

        // Both conditions are needed: a matching key alone would return stale counts after the
        // table has been edited.
        if (JdbcDataAccessUtilities.contains(key, m_legendMetadata) && !m_jdbcTable.isModified()) {
            return m_legendMetadata.getValue();
        }

        final LegendMetadata legendMetadata = buildLegendMetadata(descriptionColumn, view);
        // The new result replaces the cache entry even if it came from a different key.
        m_legendMetadata = new AbstractMap.SimpleEntry<>(key, legendMetadata);
        return legendMetadata;
    }

    /**
     * Uses native function <code>ST_GeometryType()</code>, to find unique geometry
     * types found in the datasource.
     */
    private LegendMetadata buildLegendMetadata(final String descriptionColumn, final Envelope view) {
        final IJDBCTableMetadata metadata = m_jdbcTable.getMetadata();
        final int geometryIndex = FeatureUtilities.getDefaultGeometryIndex(metadata.getAttributeDefinitions());
        // A negative index means no default geometry column, so there is nothing to group by.
        if (geometryIndex < 0) {
            // An empty table where default geometry was not defined or did not exist.
            return new LegendMetadata(Collections.<LegendAggregate>emptyList());
        }
        final String geometryColumn = metadata.getAttributeDefinitions().get(geometryIndex).getName();
        // Assumes the attribute at the default geometry index is a geometry definition; the cast
        // fails otherwise.
        final IStyle defaultStyle = ((IGeometryAttributeDefinition) metadata.getAttributeDefinitions().get(geometryIndex)).getDefaultStyle();
        final JDBCNamedTableDefinition tableDefinition = (JDBCNamedTableDefinition) m_jdbcTable.getDefinition();
        final DataSourceEntityDescription entityDescription = tableDefinition.getEntityDescription();
        final FilterToSQL filterToSQL = m_jdbcTable.getDefinition().getFilterToSQL();
        final String geometryTypeAndCountQuery = getGeometryTypeAndCountQuery(geometryColumn, entityDescription, filterToSQL);
        LOG.debug("Finding unique style/geometry type combinations: " + geometryTypeAndCountQuery);

        final Connection connection = m_jdbcTable.getDataSource().obtainConnection();
        try {
            // The connection stays open for this loop because each row may run a description query
            // on it.
            final ResultSet resultSet = JDBCUtilities.executeSelect(connection, geometryTypeAndCountQuery, null, false);
            try {
                final List<LegendAggregate> aggregates = new ArrayList<>();
                final CompositeStyle compositeStyle = new CompositeStyle();
                while (resultSet.next()) {
                    final String geometryType = resultSet.getString("GEOMETRY_TYPE_COLUMN");
                    final long count = resultSet.getLong("COUNT_COLUMN");
                    // Rows whose type is SQL NULL, such as rows with a null geometry, are skipped
                    // and their count is dropped.
                    if (geometryType == null) {
                        continue;
                    }
                    String description;
                    if (descriptionColumn != null) {
                        final String descriptionQuery = getDescriptionQuery(geometryColumn, descriptionColumn, geometryType, count, entityDescription, filterToSQL);
                        LOG.debug("Finding most used description for a unique geometry type: " + descriptionQuery);

                        // Only the first row is read; for the grouped query that is the
                        // description with the highest count.
                        final ResultSet rs = JDBCUtilities.executeSelect(connection, descriptionQuery, null, false);
                        try {
                            description = rs.next() ? rs.getString(1) : null;
                        } finally {
                            DbUtils.closeQuietly(rs);
                        }
                    } else {
                        description = null;
                    }

                    final IStyle style;
                    // Without a default style, every aggregate gets the same emptied
                    // CompositeStyle object, cleared again on each row.
                    if (defaultStyle == null ) {
                        clearStyle(compositeStyle);
                        style = compositeStyle;
                    } else {
                        style = defaultStyle;
                    }
                    // An unrecognised type name stops the whole build with an
                    // UnknownGeometryTypeException.
                    final GeometryType datasourceGeometryType = geometryTypeFromDataSourceGeometryType(geometryType);
                    final int indexOfDuplicateStyle = LegendUtilities.indexOfDuplicateStyle(style, datasourceGeometryType, aggregates);

                    if (indexOfDuplicateStyle == -1) {
                        final LegendAggregate aggregate = new LegendAggregate(style, datasourceGeometryType, count, description);
                        aggregates.add(aggregate);
                    } else {
                        // Update the count for this duplicate legend aggregate.
                        final LegendAggregate oldLegendAggregate = aggregates.get(indexOfDuplicateStyle);
                        // Merges counts into the earlier aggregate; for example, a match holding 5
                        // plus a new row of 2 gives 7, keeping the earlier style, type and
                        // description.
                        final long updatedCount = oldLegendAggregate.getCount() + count;
                        // LegendAggregate values are rebuilt rather than changed, and remove then
                        // add moves the merged aggregate to the end of the list.
                        final LegendAggregate aggregate = new LegendAggregate(oldLegendAggregate.getStyle(),
                                oldLegendAggregate.getGeometryType(), updatedCount,
                                oldLegendAggregate.getDescription());
                        // remove duplicate
                        aggregates.remove(indexOfDuplicateStyle);
                        // add updated
                        aggregates.add(aggregate);

                    }
                }
                return LegendUtilities.createLegendMetadata(aggregates);
            } finally {
                DbUtils.closeQuietly(resultSet);
            }
        } catch (SQLException e) {
            // SQL failures from either query are rethrown as the provider's unchecked data-access
            // exception.
            throw new GeoPackageDataAccessException(e.getMessage(), e);
        } finally {
            // Closed on every path, including early returns and exceptions, since the connection
            // is obtained here.
            DbUtils.closeQuietly(connection);
        }
    }

    /**
     * Resets every style part so the shared composite carries no styling.
     */
    private void clearStyle(CompositeStyle compositeStyle) {
        compositeStyle.setAreaStyle(null);
        compositeStyle.setGridStyle(null);
        compositeStyle.setLineStyle(null);
        compositeStyle.setPointStyle(null);
        compositeStyle.setRasterStyle(null);
        compositeStyle.setTextStyle(null);
    }

    private GeometryType geometryTypeFromDataSourceGeometryType(String dataSourceGeometryType) {
        // Matching ignores case; the collection and multi types map to the specific GeometryType
        // constants below, not to names spelled the same way.
        switch (dataSourceGeometryType.toLowerCase()) {
            case "point":
                return GeometryType.POINT;
            case "linestring":
                return GeometryType.LINE_STRING;
            case "polygon":
                return GeometryType.POLYGON;
            case "geometrycollection":
                return GeometryType.MULTI_FEATURE_GEOMETRY;
            case "multipoint":
                return GeometryType.MULTI_POINT;
            case "multilinestring":
                return GeometryType.MULTI_CURVE;
            case "multipolygon":
                return GeometryType.MULTI_POLYGON;
            default:
                throw new UnknownGeometryTypeException(dataSourceGeometryType);
        }
    }

    /**
     * Create a select query to find unique geometry types and their counts.
     *
     * @param geometryColumn   geometry column name
     * @param entityDescription entity
     * @param filterToSQL       filterToSQL
     * @return SQL query
     */
    private static String getGeometryTypeAndCountQuery(final String geometryColumn,
                                                       final DataSourceEntityDescription entityDescription,
                                                       final FilterToSQL filterToSQL) {
        // The function placeholder is used twice so the select list and the GROUP BY use the same
        // expression, giving one row per type with aliases the caller reads by name.
        final String pattern = "SELECT {0}(c.{1}) AS {2}, COUNT(*) AS {3} FROM {4} c GROUP BY {0}(c.{1})";
        // MessageFormat fills in the arguments as given; the quoted column is trimmed so no spaces
        // land inside the parentheses.
        return MessageFormat.format(pattern, NATIVE_GEOMETRY_TYPE_FUNCTION,
                filterToSQL.quoteIdentifier(geometryColumn).trim(), "GEOMETRY_TYPE_COLUMN", "COUNT_COLUMN",
                filterToSQL.getEntityReferenceFromDescription(entityDescription));
    }

    /**
     * @param geometryColumn  geometry
     * @param descriptionColumn description column
     * @param geometryType    geometry type
     * @param count           count
     * @param entityDescription   table
     * @param filterToSQL     sql converter
     * @return most occurring description
     */
    private static String getDescriptionQuery(final String geometryColumn, final String descriptionColumn,
                                              final String geometryType, final long count,
                                              final DataSourceEntityDescription entityDescription, final FilterToSQL filterToSQL) {
        StringBuilder query = new StringBuilder();
        // With a single feature of this type, there is no frequency to rank, so a plain lookup is
        // enough, and the description may come back null.
        if (count == 1) {
            query.append("SELECT ").append(filterToSQL.quoteIdentifier(descriptionColumn)).append(" FROM ")
                    .append(filterToSQL.getEntityReferenceFromDescription(entityDescription)).append(" c")
                    .append(" WHERE ").append(NATIVE_GEOMETRY_TYPE_FUNCTION).append("(c.").append(filterToSQL.quoteIdentifier(geometryColumn))
                    .append(")='").append(geometryType).append('\'');
        } else {
            String quotedDescColumn = filterToSQL.quoteIdentifier(descriptionColumn);
            String quotedGeomColumn = filterToSQL.quoteIdentifier(geometryColumn);
            String descAlias = "description";

            // Counts each non-null description within this geometry type and sorts by count,
            // highest first, so the caller's first row is the most common one; order among equal
            // counts is left to the database.
            query.append("SELECT ").append(descAlias).append(" FROM (SELECT ").append(quotedDescColumn)
                    .append(" AS ").append(descAlias).append(", COUNT(*) as cnt FROM ")
                    .append(filterToSQL.getEntityReferenceFromDescription(entityDescription)).append(" c").append(" WHERE ")
                    .append(quotedDescColumn).append("  IS NOT NULL AND ")
                    .append(NATIVE_GEOMETRY_TYPE_FUNCTION).append("(c.").append(quotedGeomColumn).append(")='").append(geometryType).append('\'')
                    .append(" GROUP BY ").append(NATIVE_GEOMETRY_TYPE_FUNCTION).append("(c.").append(quotedGeomColumn).append("),").append(quotedDescColumn).append(")")
                    // assign alias as derived table (subquery) required the alias clause
                    .append(" as foo").append(" ORDER BY cnt DESC");
        }
        // The geometry type value is inserted into a quoted string literal exactly as it came back
        // from the grouping query.
        return query.toString();
    }
}
