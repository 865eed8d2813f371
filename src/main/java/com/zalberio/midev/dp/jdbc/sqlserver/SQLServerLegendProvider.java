package com.zalberio.midev.dp.jdbc.sqlserver;

import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.data.LegendAggregate;
import com.zalberio.midev.data.LegendMetadata;
import com.zalberio.midev.dp.jdbc.FilterToSQL;
import com.zalberio.midev.dp.jdbc.IJDBCTable;
import com.zalberio.midev.dp.jdbc.IJDBCTableMetadata;
import com.zalberio.midev.dp.jdbc.JDBCNamedTableDefinition;
import com.zalberio.midev.dp.jdbc.core.JDBCUtilities;
import com.zalberio.midev.dp.jdbc.mapcatalog.MapCatalog;
import com.zalberio.midev.dp.mapcatalog.Entry;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.feature.util.FeatureUtilities;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.style.CompositeStyle;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.style.mapbasic.MapBasicStyleConvertor;
import com.zalberio.midev.util.LegendUtilities;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Provides the SQL Server specific logic to return {@link LegendMetadata} for a
 * given {@link IJDBCTable}.
 */
final class SQLServerLegendProvider {
    /**
     * Shared by every instance; the class itself holds no mutable static state.
     */
    private static final Logger LOG = Logger.getInstance(SQLServerLegendProvider.class);
    private final IJDBCTable m_jdbcTable;

    SQLServerLegendProvider(IJDBCTable jdbcTable) {
        m_jdbcTable = jdbcTable;
    }

    /**
     * Builds one legend entry per distinct style and geometry type, with a feature count and
     * optionally the most common description. The view envelope is accepted but not used in any
     * query here, so counts cover the whole table.
     */
    LegendMetadata getLegendMetadata(String descriptionColumn, Envelope view) {
        final IJDBCTableMetadata metadata = m_jdbcTable.getMetadata();

        // no default geometry means no legend.
        final int geometryIndex = FeatureUtilities.getDefaultGeometryIndex(metadata.getAttributeDefinitions());
        // A negative index means the table has no default geometry, so the result is an empty
        // legend rather than an error.
        if (geometryIndex < 0) {
            return new LegendMetadata(Collections.<LegendAggregate>emptyList());
        }

        // get column names that we want to aggregate on and filter on.
        final String geometryColumn = metadata.getAttributeDefinitions().get(geometryIndex).getName();
        // The cast holds because the default geometry index always points at a geometry attribute
        // definition.
        final IStyle defaultStyle = ((IGeometryAttributeDefinition<?>)metadata.getAttributeDefinitions().get(geometryIndex)).getDefaultStyle();
        final int styleIndex = FeatureUtilities.getDefaultStyleIndex(metadata, geometryIndex);
        // A value of -1 means there is no style column. In that case the style query omits
        // STYLE_COLUMN, and mapbasic stays null for every row.
        final String styleColumn = styleIndex == -1 ? null : metadata.getAttributeDefinitions().get(styleIndex).getName();

        // The cast assumes only named tables reach this provider; any other definition type throws
        // ClassCastException.
        final JDBCNamedTableDefinition tableDefinition = (JDBCNamedTableDefinition)m_jdbcTable.getDefinition();
        final DataSourceEntityDescription entityDescription = tableDefinition.getEntityDescription();
        final FilterToSQL filterToSQL = m_jdbcTable.getDefinition().getFilterToSQL();

        final String styleQuery = getStyleQuery(styleColumn, geometryColumn, entityDescription, filterToSQL);
        LOG.debug("Finding unique style/geometry type combinations: " + styleQuery);
        // The connection is owned by this method and closed in the outer finally block, including
        // on SQLException.
        Connection connection = m_jdbcTable.getDataSource().obtainConnection();
        try {
            // If the table is a layer from a map catalog connection then we will
            // either (1) honour the catalog style if there is no data column style; or
            // (2) fall back to server side generated styles if the catalog style field is
            // null for the given entity.
            final Entry entry = MapCatalog.getEntrySilently(entityDescription, connection);
            // The catalog style applies only when a row has no data-column style and the geometry
            // has no default style.
            IStyle mapCatalogStyle = entry == null ? null : entry.getDefaultStyle();


            // Every further query in the loop reuses this connection while this result set is
            // still open.
            ResultSet resultSet = JDBCUtilities.executeSelect(connection, styleQuery, null, false);
            try {
                List<LegendAggregate> aggregates = new ArrayList<LegendAggregate>(); // all aggregates found.
                // One instance is reused for all unstyled rows and cleared before each use. Every
                // aggregate that falls back to it therefore shares the same object.
                CompositeStyle compositeStyle = new CompositeStyle(); // a composite style if style column is null.

                while (resultSet.next()) {
                    String mapbasic = null; // mapbasic representation of the style.
                    if (styleColumn != null) {
                        mapbasic = resultSet.getString("STYLE_COLUMN");
                    }
                    String geometryType = resultSet.getString("GEOMETRY_TYPE_COLUMN");
                    // Rows whose geometry is null group to a null type and are skipped. Their
                    // features are missing from every count.
                    if (StringUtils.isEmpty(geometryType)) {
                        // cannot render a null type.
                        continue;
                    }

                    long count = resultSet.getLong("COUNT_COLUMN");

                    // calculate description
                    String description;
                    if (descriptionColumn != null) {
                        // Each row adds a second round trip, so N style/type combinations cost N+1
                        // queries.
                        String descriptionQuery = getDescriptionQuery(styleColumn, geometryColumn, descriptionColumn, mapbasic, geometryType, count, entityDescription, filterToSQL);
                        LOG.debug("Finding most used description for a unique style/geometry type combination: " + descriptionQuery);
                        ResultSet rs = JDBCUtilities.executeSelect(connection, descriptionQuery, null, false);
                        try {
                            // If no row has a non-null description, the description is null.
                            if (rs.next()) {
                                description = rs.getString(1);
                            }
                            else {
                                description = null;
                            }
                        }
                        finally {
                            DbUtils.closeQuietly(rs);
                        }
                    }
                    else {
                        description = null;
                    }

                    // calculate style
                    IStyle style;
                    // Precedence is the row's MapBasic style, then the geometry default style,
                    // then the catalog style, then the empty composite.
                    if (mapbasic == null) {
                        if (defaultStyle == null) {
                            if (mapCatalogStyle == null) {
                                style = compositeStyle;
                                // The composite is cleared on every use, so setters must not keep
                                // style state between rows.
                                clearStyle(compositeStyle);
                            }
                            else {
                                style = mapCatalogStyle;
                            }
                        }
                        else {
                            style = defaultStyle;
                        }
                    }
                    else {
                        style = MapBasicStyleConvertor.getStyle(mapbasic);
                    }

                    GeometryType dataSourceGeometryType = geometryTypeFromDataSourceGeometryType(geometryType);
                    // Different MapBasic strings can map to the same style, so rows are merged
                    // rather than assumed unique.
                    int indexOfDuplicateStyle = LegendUtilities.indexOfDuplicateStyle(style, dataSourceGeometryType, aggregates);
                    if (indexOfDuplicateStyle == -1){
                        LegendAggregate aggregate = new LegendAggregate(style, dataSourceGeometryType, count, description);
                        aggregates.add(aggregate);
                    } else {
                        final LegendAggregate oldLegendAggregate = aggregates.get(indexOfDuplicateStyle);
                        // Example: existing count 5 plus a new row of 3 gives one aggregate of 8.
                        // It keeps the first row's style and description.
                        final long updatedCount = oldLegendAggregate.getCount() + count;
                        final LegendAggregate aggregate = new LegendAggregate(oldLegendAggregate.getStyle(), oldLegendAggregate.getGeometryType(), updatedCount, oldLegendAggregate.getDescription());
                        // The merged entry is moved to the end of the list, so list order follows
                        // the last merge rather than first appearance.
                        aggregates.remove(indexOfDuplicateStyle);
                        aggregates.add(aggregate);

                    }
                }
                return LegendUtilities.createLegendMetadata(aggregates);
            } finally {
                DbUtils.closeQuietly(resultSet);
            }
        } catch (SQLException e) {
            // Wraps every SQL failure from either query in the provider's unchecked exception.
            throw new SQLServerDataAccessException(e.getMessage(), e);
        } finally {
            DbUtils.closeQuietly(connection);
        }
    }

    private void clearStyle(CompositeStyle compositeStyle) {
        compositeStyle.setAreaStyle(null);
        compositeStyle.setGridStyle(null);
        compositeStyle.setLineStyle(null);
        compositeStyle.setPointStyle(null);
        compositeStyle.setRasterStyle(null);
        compositeStyle.setTextStyle(null);
    }

    /**
     * Converts the SQL Server Geometry Type to {@link GeometryType}.
     * @param dataSourceGeometryType the SQL Server Geometry Type
     * @return {@link GeometryType}.
     */
    private GeometryType geometryTypeFromDataSourceGeometryType(String dataSourceGeometryType) {
        if (dataSourceGeometryType.equalsIgnoreCase("Point")) {
            return GeometryType.POINT;
        } else if (dataSourceGeometryType.equalsIgnoreCase("LineString")) {
            return GeometryType.LINE_STRING;
        } else if (dataSourceGeometryType.equalsIgnoreCase("Polygon")) {
            return GeometryType.POLYGON;
        } else if (dataSourceGeometryType.equalsIgnoreCase("GeometryCollection")) {
            return GeometryType.MULTI_FEATURE_GEOMETRY;
        } else if (dataSourceGeometryType.equalsIgnoreCase("MultiPoint")) {
            return GeometryType.MULTI_POINT;
        } else if (dataSourceGeometryType.equalsIgnoreCase("MultiLineString")) {
            return GeometryType.MULTI_CURVE;
        } else if (dataSourceGeometryType.equalsIgnoreCase("MultiPolygon")) {
            return GeometryType.MULTI_POLYGON;
        } else {
            // Any type name outside these seven, such as curve types, aborts the whole legend
            // rather than skipping that row.
            throw new SQLServerDataAccessException("SqlServerEx_UnknownGeometryType", dataSourceGeometryType);
        }
    }

    /**
     * Create a query that will find out the unique style/geometry type combination and will count the features for each.
     * @param styleColumn the attribute that stores the style information; may be null if there is no style.
     * @param geometryColumn the geometry column
     * @param entityDescription describes the entity we want to query.
     * @param filterToSQL used to quote attributes.
     * @return query that will find out the unique style/geometry type combination and will count the features for each.
     */
    private static String getStyleQuery(final String styleColumn, final String geometryColumn, DataSourceEntityDescription entityDescription, FilterToSQL filterToSQL) {
        StringBuilder sb = new StringBuilder("SELECT ");

        // The column aliases must match the names read in getLegendMetadata.
        if (styleColumn != null) {
            sb.append(filterToSQL.quoteIdentifier(styleColumn))
              .append(" AS ").append("STYLE_COLUMN").append(',');
        }

        // The alias c is applied to the geometry column only; the style column stays unqualified.
        sb.append(" c.").append(filterToSQL.quoteIdentifier(geometryColumn)).append(SQLServerQueries.NATIVE_GEOMETRY_TYPE_FUNCTION)
        .append(" AS ")
        .append("GEOMETRY_TYPE_COLUMN")
        .append(", COUNT(*) AS ").append("COUNT_COLUMN")
        .append(" FROM ").append(filterToSQL.getEntityReferenceFromDescription(entityDescription))
        .append(" c"); // tag the geometry column with a short name to simplify.
        sb.append(" GROUP BY ");
        // GROUP BY repeats the select expressions exactly, because SQL Server rejects grouping by
        // an alias.
        if (styleColumn != null) { sb.append(filterToSQL.quoteIdentifier(styleColumn)); sb.append(','); }
        sb.append("c.").append(filterToSQL.quoteIdentifier(geometryColumn)).append(SQLServerQueries.NATIVE_GEOMETRY_TYPE_FUNCTION);
        return sb.toString();
    }

    /**
     * Creates a query that determines the most used description for this combination of style and geometry type.
     * @param styleColumn the attribute that stores the style information; may be null if there is no style.
     * @param geometryColumn the geometry column
     * @param descriptionColumn the description to pick.
     * @param mapbasic gives the style details we are counting over; may be null.
     * @param geometryType the native geometry type.
     * @param count how many features exist for this style/geometry type combination
     * @param entityDescription describes the entity we want to query.
     * @param filterToSQL used to quote attributes and produce WHERE expressions.
     * @return query that finds the most used description for this combination of style and geometry type.
     */
    private static String getDescriptionQuery(String styleColumn, String geometryColumn, String descriptionColumn, String mapbasic, String geometryType, long count, DataSourceEntityDescription entityDescription, FilterToSQL filterToSQL) {
        StringBuilder query = new StringBuilder();
        // With exactly one feature there is a single description, so no grouping or sorting is
        // needed. Null descriptions are not filtered out on this path.
        if (count == 1) { // special case --- so we don't have to work out most common by sorting.
            query.append("SELECT ").append(filterToSQL.quoteIdentifier(descriptionColumn)).append(" FROM ").append(filterToSQL.getEntityReferenceFromDescription(entityDescription)).append(" c WHERE ");
            // The style expression ends with " AND ", so it must come before the geometry
            // condition.
            if (styleColumn != null) { query.append(createStyleExpression(styleColumn, mapbasic, filterToSQL)); }
            query.append(" c.").append(filterToSQL.quoteIdentifier(geometryColumn)).append(SQLServerQueries.NATIVE_GEOMETRY_TYPE_FUNCTION)
            .append("='").append(geometryType).append('\'');
        } else {
            // The nested query groups by description and sorts by frequency. The caller reads only
            // the first row, which is the most common description; ties fall in server order.
            query.append("SELECT description FROM (SELECT ").append(filterToSQL.quoteIdentifier(descriptionColumn)).append(" AS description, COUNT(*) as cnt FROM ").append(filterToSQL.getEntityReferenceFromDescription(entityDescription))
            .append(" c WHERE ")
            .append(filterToSQL.quoteIdentifier(descriptionColumn)).append("  IS NOT NULL AND ");
            if (styleColumn != null) {
                query.append(createStyleExpression(styleColumn, mapbasic, filterToSQL));
            }
            query.append("c.").append(filterToSQL.quoteIdentifier(geometryColumn)).append(SQLServerQueries.NATIVE_GEOMETRY_TYPE_FUNCTION).append("=").append('\'').append(geometryType).append('\'')
            .append(" GROUP BY ");
            if (styleColumn != null) {
                query.append(filterToSQL.quoteIdentifier(styleColumn)).append(",");
            }
            query.append("c.").append(filterToSQL.quoteIdentifier(geometryColumn)).append(SQLServerQueries.NATIVE_GEOMETRY_TYPE_FUNCTION)
            .append(",").append(filterToSQL.quoteIdentifier(descriptionColumn)).append(") as foo ORDER BY cnt DESC");
        }
        return query.toString();
    }

    /**
     * Create the expression that bounds the style
     * @param styleColumn the attribute that stores the style information.
     * @param mapbasic the current style being aggregated on.
     * @param filterToSQL used to quote attributes.
     * @return expression that bounds the style.
     */
    private static String createStyleExpression(String styleColumn, String mapbasic, FilterToSQL filterToSQL) {
        StringBuilder styleExpression = new StringBuilder();
        styleExpression.append(filterToSQL.quoteIdentifier(styleColumn));

        // A null style is matched with IS NULL, because "= NULL" never matches in SQL.
        if (mapbasic == null) {
            styleExpression.append(" IS NULL AND ");
        } else {
            // single quotes are doubled to keep the value inside the SQL string literal.
            styleExpression.append("=").append('\'').append(mapbasic.replace("'", "''")).append('\'').append(" AND ");
        }
        return styleExpression.toString();
    }
}
