/*
 * Serves an Oracle table by wrapping a JDBCTable. Most reads, writes and lifecycle calls go
 * straight to the wrapped table, but searches and legend building get Oracle-specific handling.
 * search swaps select-list aliases longer than 30 characters for generated short names, runs the
 * query, then wraps the cursor so the original names come back. getLegendMetadata groups rows by
 * style value and SDO_GTYPE with hand-built SQL and may look up the most frequent description per
 * group. It caches the result and reuses it while isModified reports no change; for named tables
 * that check compares the object's LAST_DDL_TIME with the value taken at construction.
 */
package com.zalberio.midev.dp.jdbc.oracle;

import com.zalberio.midev.cache.ICacheable;
import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.data.DataSourceTableListenerSupport;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.IDataSourceTableListener;
import com.zalberio.midev.data.IDeleteableDataSourceTable;
import com.zalberio.midev.data.IUpdateableDataSourceTable;
import com.zalberio.midev.data.LegendAggregate;
import com.zalberio.midev.data.LegendMetadata;
import com.zalberio.midev.dp.jdbc.FilterToSQL;
import com.zalberio.midev.dp.jdbc.IJDBCDataSource;
import com.zalberio.midev.dp.jdbc.IJDBCTable;
import com.zalberio.midev.dp.jdbc.IJDBCTableDefinition;
import com.zalberio.midev.dp.jdbc.IJDBCTableMetadata;
import com.zalberio.midev.dp.jdbc.JDBCNamedQueryTableDefinition;
import com.zalberio.midev.dp.jdbc.JDBCNamedTableDefinition;
import com.zalberio.midev.dp.jdbc.JDBCPrimaryKeyHandler;
import com.zalberio.midev.dp.jdbc.JDBCResultSetCursor;
import com.zalberio.midev.dp.jdbc.JDBCTable;
import com.zalberio.midev.dp.jdbc.JDBCTable.JDBCResultSetCursorFactory;
import com.zalberio.midev.dp.jdbc.core.IAttributeValueHandler;
import com.zalberio.midev.dp.jdbc.mapcatalog.MapCatalog;
import com.zalberio.midev.dp.mapcatalog.Entry;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.feature.IFeatureIterator;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.feature.RenameAttributeDefinitionFilter;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.language.IDelete;
import com.zalberio.midev.language.ISearch;
import com.zalberio.midev.language.IUpdate;
import com.zalberio.midev.language.NamingUtility;
import com.zalberio.midev.language.aggregation.AggregatingSearch;
import com.zalberio.midev.language.aggregation.AggregatingSelectList;
import com.zalberio.midev.language.filter.EnvelopeFilter;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.language.filter.QueryAttribute;
import com.zalberio.midev.language.filter.SelectList;
import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.style.mapbasic.MapBasicStyleConvertor;
import com.zalberio.midev.util.LegendMetadataKey;
import com.zalberio.midev.util.MappedCursor;
import com.zalberio.midev.util.MultipleCursor;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.zalberio.midev.dp.jdbc.JDBCNearestFilterHelper.resolveNearestSearch;
import static com.zalberio.midev.dp.jdbc.utils.JdbcDataAccessUtilities.contains;
import static com.zalberio.midev.dp.jdbc.utils.JdbcDataAccessUtilities.getDBTimestamp;
import static com.zalberio.midev.dp.jdbc.utils.JdbcDataAccessUtilities.hasMBR;
import static com.zalberio.midev.dp.jdbc.utils.JdbcDataAccessUtilities.hasOnlyMBR;
import static com.zalberio.midev.dp.jdbc.utils.JdbcDataAccessUtilities.isVolatile;
import static com.zalberio.midev.feature.util.FeatureUtilities.getDefaultGeometryIndex;
import static com.zalberio.midev.feature.util.FeatureUtilities.getDefaultStyleIndex;
import static com.zalberio.midev.util.AttributeDefinitionFilterUtilities.createRenameAttributeDefinitionFilter;
import static com.zalberio.midev.util.LegendUtilities.createLegendMetadata;
import static com.zalberio.midev.util.LegendUtilities.indexOfDuplicateStyle;
import static org.apache.commons.dbutils.DbUtils.closeQuietly;

/**
 * Final, with a package-private constructor, so instances are only created inside this package
 * around an existing JDBCTable.
 */
public final class OracleTable implements IJDBCTable, ICacheable,
                                          IUpdateableDataSourceTable, IDeleteableDataSourceTable {
    private static final Logger LOG = Logger.getInstance(OracleTable.class);

    /**
     * Column aliases used in the legend SQL and read back by name from its result set.
     */
    private static final String STYLE_COLUMN = "STYLE_COLUMN";
    private static final String GEOMETRY_TYPE_COLUMN = "GEOMETRY_TYPE_COLUMN";
    private static final String COUNT_COLUMN = "COUNT_COLUMN";

    // aliases longer than this are replaced by generated names and mapped back afterwards
    private static final int MAX_COLUMN_NAME_LENGTH = 30;

    /**
     * An instance field rather than a static one, because OracleResultSetCursorFactory is an inner
     * class that needs an enclosing instance. Passing it to m_jdbcTable.search makes those
     * searches return OracleResultSetCursor objects.
     */
    private final OracleResultSetCursorFactory RESULT_SET_CURSOR_FACTORY =
            new OracleResultSetCursorFactory();

    /**
     * The wrapped table; almost every public method delegates to it.
     */
    private final JDBCTable m_jdbcTable;
    /**
     * Holds the registered listeners; close() notifies through it before closing the wrapped
     * table.
     */
    private final DataSourceTableListenerSupport m_eventSupport;
    /**
     * A single-entry cache: only the latest key/result pair is kept, so asking with a different
     * description column or view replaces it.
     */
    private Map.Entry<LegendMetadataKey, LegendMetadata> m_legendMetadata;
    /**
     * DDL timestamp captured at construction. It stays null for non-named definitions, or when the
     * lookup failed.
     */
    private String m_tableTimeStamp = null;

    /**
     * The timestamp is taken only for named table definitions, because getTimeStamp reads the
     * entity name and schema from a JDBCNamedTableDefinition.
     */
    OracleTable(JDBCTable jdbcTable) {
        m_jdbcTable = jdbcTable;

        m_eventSupport = new DataSourceTableListenerSupport(LOG.getBaseLogger());

        if (m_jdbcTable.getDefinition() instanceof JDBCNamedTableDefinition) {
            m_tableTimeStamp = getTimeStamp();
        }
    }

    public IJDBCTableDefinition getDefinition() {
        return m_jdbcTable.getDefinition();
    }

    public IJDBCDataSource getDataSource() {
        return m_jdbcTable.getDataSource();
    }

    public IJDBCTableMetadata getMetadata() {
        return m_jdbcTable.getMetadata();
    }

    public boolean isTransient() {
        return m_jdbcTable.isTransient();
    }

    /**
     * Same as the two-argument search with no cursor properties.
     */
    public ICursor search(ISearch search) {
        return search(search, null);
    }

    /**
     * Any search that is not an AggregatingSearch is cast to FilterSearch, so that is the only
     * other accepted type. Both branches shorten long aliases first and restore them on the
     * returned cursor.
     */
    public ICursor search(ISearch search, Map<CursorProperties, Object> cursorProperties) {
        if (search instanceof AggregatingSearch) {
            AggregatingSearch aggregateSearch = (AggregatingSearch) search;
            Iterable<? extends QueryAttribute> selectList = aggregateSearch.getSelectList();
            NamingUtility namingUtility = new NamingUtility();
            // This detects long aliases and also registers every alias or attribute name with
            // namingUtility. Generation therefore runs only after all current names are known.
            boolean hasLongAlias = hasLongAliasAndPopulate(namingUtility, selectList);

            SelectList renameSelectList = null;
            if (hasLongAlias) {
                renameSelectList = new SelectList();
                String orderBy = aggregateSearch.getOrderByAttributeName();

                // Rewrites long aliases in place on the select list's attributes and records
                // new-to-original pairs in renameSelectList. If the order-by named a long alias,
                // the generated name is returned in its place.
                orderBy = returnNewOrderByAndPopulateSelectList(renameSelectList, selectList, orderBy, namingUtility);
                // A new search is built because the order-by may have changed. The select list
                // passed in is the same object whose aliases were just rewritten.
                aggregateSearch = new AggregatingSearch((AggregatingSelectList) selectList, aggregateSearch.getFilter(), orderBy,
                                                               aggregateSearch.getOrderByDirection(), aggregateSearch.getLimit(), aggregateSearch.getOffset(),
                                                               aggregateSearch.getScale());
            }

            Object result = null;
            // When only MBR is requested, OracleUtilities.searchMBR handles it. A null result from
            // it falls through to the plain search below.
            if (hasOnlyMBR(aggregateSearch)) {
                result = OracleUtilities.searchMBR(m_jdbcTable, aggregateSearch, cursorProperties);
            } else if (OracleAggregatingSearchSplitter.isSplitSearch(aggregateSearch)) {
                List<AggregatingSearch> aggregatingSearchList = OracleAggregatingSearchSplitter.split(aggregateSearch);
                List<ICursor> cursorList = new ArrayList<ICursor>(aggregatingSearchList.size());
                for (AggregatingSearch aggregatingSearch : aggregatingSearchList) {
                    ICursor searchCursor = null;
                    if (hasMBR(aggregatingSearch)) {
                        searchCursor = OracleUtilities.searchMBR(m_jdbcTable, aggregatingSearch, cursorProperties);
                    }
                    if (searchCursor == null) {
                        searchCursor = m_jdbcTable.search(aggregatingSearch, cursorProperties, RESULT_SET_CURSOR_FACTORY);
                    }
                    cursorList.add(searchCursor);
                }
                result = new MultipleCursor(cursorList);
            }

            // Reached when neither special path produced a cursor, including when searchMBR
            // returned null.
            if (result == null) {
                result = m_jdbcTable.search(aggregateSearch, cursorProperties, RESULT_SET_CURSOR_FACTORY);
            }
            // The cursor reports the generated names, so a MappedCursor built from
            // renameSelectList maps them back. For example, a 35-character alias is queried under
            // a short generated name starting from "C" and reported again under the 35-character
            // alias.
            if (hasLongAlias) {
                RenameAttributeDefinitionFilter renameFilter = createRenameAttributeDefinitionFilter(renameSelectList, ((ICursor) result).getAttributeDefinitions());
                result = new MappedCursor((ICursor) result, renameFilter);
            }
            return (ICursor) result;
        } else {
            FilterSearch filterSearch = (FilterSearch) search;
            SelectList selectList = filterSearch.getSelectList();
            NamingUtility namingUtility = new NamingUtility();
            boolean hasLongAlias = hasLongAliasAndPopulate(namingUtility, selectList);

            SelectList renameSelectList = null;
            if (hasLongAlias) {
                renameSelectList = new SelectList();
                String orderBy = filterSearch.getOrderBy();

                orderBy = returnNewOrderByAndPopulateSelectList(renameSelectList, selectList, orderBy, namingUtility);
                search = new FilterSearch(selectList, filterSearch.getFilter(), orderBy,
                                                 filterSearch.getOrderByDirection(), filterSearch.getLimit(), filterSearch.getOffset());
            }

            // Non-aggregating searches, including nearest-feature filters, run through
            // resolveNearestSearch with an Oracle cursor factory.
            Object result = resolveNearestSearch(search, m_jdbcTable, cursorProperties, new OracleResultSetCursorFactory(), true);
            if (hasLongAlias) {
                RenameAttributeDefinitionFilter renameFilter = createRenameAttributeDefinitionFilter(renameSelectList, ((ICursor) result).getAttributeDefinitions());
                result = new MappedCursor((ICursor) result, renameFilter);
            }
            return (ICursor) result;
        }
    }

    /**
     * Listeners are closed before the wrapped table.
     */
    public void close() {
        m_eventSupport.close(this);
        m_jdbcTable.close();
    }

    public boolean isClosed() {
        return m_jdbcTable.isClosed();
    }

    public boolean isReadOnly() {
        return getMetadata().isReadOnly();
    }

    public IFeatureIterator iterator() {
        return m_jdbcTable.iterator();
    }

    /**
     * Adding goes through insert, so the keys insert returns are discarded.
     */
    public void add(IFeature iFeature) {
        insert(iFeature);
    }

    public void addAll(IFeatureCollection iFeatureCollection) {
        insert(iFeatureCollection);
    }

    public void remove(IFeature iFeature) {
        m_jdbcTable.remove(iFeature);
    }

    public void removeAll(IFeatureCollection iFeatureCollection) {
        m_jdbcTable.removeAll(iFeatureCollection);
    }

    public void clear() {
        m_jdbcTable.clear();
    }

    public void add(IDataSourceTableListener iDataSourceTableListener) {
        m_eventSupport.add(iDataSourceTableListener);
    }

    public void remove(IDataSourceTableListener iDataSourceTableListener) {
        m_eventSupport.remove(iDataSourceTableListener);
    }

    /**
     * The cached legend is returned only when the stored key equals this column/view key and
     * isModified() is false. Otherwise the legend is rebuilt and replaces the cache.
     */
    public LegendMetadata getLegendMetadata(String descriptionColumn, Envelope view) {
        LegendMetadataKey key = new LegendMetadataKey(descriptionColumn, view);
        if (contains(key, m_legendMetadata)
            && !isModified()) {
            return m_legendMetadata.getValue();
        }

        // Generate a SQL statement that returns the unique style/geometry type combinations
        // in the table together with the number of times each combination occurs.
        // From these results a list of LegendAggregates is built, merging entries whose
        // styles and geometry types are equal according to LegendUtilities.indexOfDuplicateStyle.
        final FilterToSQL filterToSQL = getDefinition().getFilterToSQL();

        final int geometryIndex = getDefaultGeometryIndex(getMetadata());
        // A table with no geometry column gets an empty legend, which is not cached.
        if (geometryIndex < 0) {
            return new LegendMetadata(Collections.<LegendAggregate>emptyList());
        }

        final String geometryColumn = getMetadata().getAttributeDefinitions().get(geometryIndex).getName();
        // The geometry column's default style is the first fallback for groups whose style value
        // is null.
        final IStyle defaultStyle = ((IGeometryAttributeDefinition) getMetadata().getAttributeDefinitions().get(geometryIndex)).getDefaultStyle();

        final int styleIndex = getDefaultStyleIndex(getMetadata(), geometryIndex);
        // -1 means there is no style column; the style column is then left out of the SELECT,
        // GROUP BY and description queries.
        final String styleColumn = styleIndex == -1 ? null : getMetadata().getAttributeDefinitions().get(styleIndex).getName();

        // Precondition: building a legend needs a JDBCNamedTableDefinition; this cast throws for
        // any other definition.
        final JDBCNamedTableDefinition tableDefinition = (JDBCNamedTableDefinition) getDefinition();
        DataSourceEntityDescription entityDescription = tableDefinition.getEntityDescription();

        // With style column S and geometry column G, the query reads SELECT S AS
        // STYLE_COLUMN,c.G.sdo_gtype AS GEOMETRY_TYPE_COLUMN, COUNT(*) AS COUNT_COLUMN FROM entity
        // c [WHERE view] GROUP BY S,c.G.sdo_gtype, with S and G quoted by filterToSQL.
        StringBuilder sb = new StringBuilder("SELECT ");
        if (styleColumn != null) {
            sb.append(filterToSQL.quoteIdentifier(styleColumn)).append(" AS ")
                    .append(STYLE_COLUMN).append(',');
        }

        sb.append("c.").append(filterToSQL.quoteIdentifier(geometryColumn)).append(".sdo_gtype AS ")
                .append(GEOMETRY_TYPE_COLUMN).append(", COUNT(*) AS ").append(COUNT_COLUMN)
                .append(" FROM ").append(filterToSQL.getEntityReferenceFromDescription(entityDescription)).append(" c");

        // The view's SQL fragment is kept so each description query can reuse it; descriptions
        // then come only from rows inside the view.
        String viewFilter;
        if (view != null) {
            final EnvelopeFilter filter = new EnvelopeFilter(geometryColumn, view);
            viewFilter = getDefinition().getFilterToSQL().toSQL(filter, getMetadata()).getSQL();
            sb.append(" WHERE ").append(viewFilter);
        } else {
            viewFilter = null;
        }
        sb.append(" GROUP BY ");

        if (styleColumn != null) {
            sb.append(filterToSQL.quoteIdentifier(styleColumn));
            sb.append(',');
        }
        sb.append("c.").append(filterToSQL.quoteIdentifier(geometryColumn)).append(".sdo_gtype");

        LOG.debug("Finding unique style/geometry type combinations: " + sb.toString());

        // One connection serves the grouping query and every per-group description query. Those
        // run on a second statement while the outer result set is still open, and the connection
        // is closed in the finally block.
        final Connection connection = m_jdbcTable.getDataSource().obtainConnection();
        LegendMetadata metadata;
        try {
            // The map catalog's default style is the last fallback, used when both the row's style
            // value and the geometry default style are null.
            final Entry entry = MapCatalog.getEntrySilently(entityDescription, connection);
            final IStyle mapCatalogStyle = entry == null ? null : entry.getDefaultStyle();

            final Statement statement = connection.createStatement();
            try {
                final ResultSet resultSet = statement.executeQuery(sb.toString());
                try {
                    List<LegendAggregate> aggregates = new ArrayList<LegendAggregate>();
                    while (resultSet.next()) {
                        final String mapbasic;
                        if (styleColumn != null) {
                            mapbasic = resultSet.getString(STYLE_COLUMN);
                        } else {
                            mapbasic = null;
                        }

                        final int oracleGeometryType = resultSet.getInt(GEOMETRY_TYPE_COLUMN);

                        final long count = resultSet.getLong(COUNT_COLUMN);

                        String description;
                        // Runs only when a description column is given, and costs one extra query
                        // per group row.
                        if (descriptionColumn != null) {
                            String styleExpression;
                            if (styleColumn == null) {
                                styleExpression = null;
                            } else {
                                styleExpression = filterToSQL.quoteIdentifier(styleColumn);
                                // A null style is matched with IS NULL, because "= NULL" matches
                                // no row in SQL. Other values have each quote doubled so they fit
                                // in a SQL literal: a'b becomes 'a''b'.
                                if (mapbasic == null) {
                                    styleExpression += " IS NULL";
                                } else {
                                    styleExpression += "='" + mapbasic.replace("'", "''") + "'";
                                }
                                styleExpression += " AND ";
                            }

                            String query;
                            // A single-row group needs no ranking, so the description is read
                            // directly; the view filter is applied here as well.
                            if (count == 1) {
                                query = "SELECT " + filterToSQL.quoteIdentifier(descriptionColumn)
                                        + " FROM " + filterToSQL.getEntityReferenceFromDescription(entityDescription) + " c"
                                        + " WHERE ";
                                if (viewFilter != null) {
                                    query += viewFilter + " AND ";
                                }
                                if (styleColumn != null) {
                                    query += styleExpression;
                                }
                                query += " c." + filterToSQL.quoteIdentifier(geometryColumn) + ".sdo_gtype=" + oracleGeometryType;
                            } else {
                                // For larger groups, non-null descriptions are counted and sorted
                                // by count descending, so the first row is the most frequent one.
                                // Among equal counts, the database picks the order.
                                query = "SELECT description FROM (SELECT " + filterToSQL.quoteIdentifier(descriptionColumn) + " AS description"
                                        + ", COUNT(*) as cnt FROM " + filterToSQL.getEntityReferenceFromDescription(entityDescription) + " c WHERE "
                                        + filterToSQL.quoteIdentifier(descriptionColumn) + "  IS NOT NULL AND ";

                                if (viewFilter != null) {
                                    query += viewFilter + " AND ";
                                }

                                if (styleColumn != null) {
                                    query += styleExpression;
                                }
                                // The inner GROUP BY names the style column only when a style
                                // column exists.
                                query += "c." + filterToSQL.quoteIdentifier(geometryColumn) + ".sdo_gtype=" + oracleGeometryType
                                        + " group by " + (styleColumn != null ? filterToSQL.quoteIdentifier(styleColumn) + "," : "") + "c." + filterToSQL.quoteIdentifier(geometryColumn) + ".sdo_gtype,"
                                        + filterToSQL.quoteIdentifier(descriptionColumn) + ") ORDER BY cnt DESC";
                            }

                            final Statement statement1 = connection.createStatement();
                            try {
                                LOG.debug("Finding most used description for a unique style/geometry type combination: " + query);
                                final ResultSet rs = statement1.executeQuery(query);
                                try {
                                    // No row, for example when every description in the group is
                                    // null, leaves the description null.
                                    if (rs.next()) {
                                        description = rs.getString(1);
                                    } else {
                                        description = null;
                                    }
                                } finally {
                                    closeQuietly(rs);
                                }
                            } finally {
                                closeQuietly(statement1);
                            }
                        } else {
                            description = null;
                        }

                        // Style precedence: the row's MapBasic style string, then the geometry
                        // column's default, then the map catalog style, which may itself be null.
                        final IStyle style;
                        if (mapbasic == null) {
                            if (defaultStyle == null) {
                                style = mapCatalogStyle;
                            } else {
                                style = defaultStyle;
                            }
                        } else {
                            style = MapBasicStyleConvertor.getStyle(mapbasic);
                        }


                        final GeometryType geometryType = geometryTypeFromOracleGeometryType(oracleGeometryType);
                        // Groups whose style and geometry type count as equal are merged. Their
                        // counts are summed, the first entry's style and description are kept, and
                        // the merged entry moves to the end of the list. For example, counts 5 and
                        // 3 become one aggregate of 8.
                        final int indexOfDuplicateStyle = indexOfDuplicateStyle(style, geometryType, aggregates);
                        if (indexOfDuplicateStyle == -1) {
                            final LegendAggregate aggregate = new LegendAggregate(style, geometryType, count, description);
                            aggregates.add(aggregate);
                        } else {
                            final LegendAggregate oldLegendAggregate = aggregates.get(indexOfDuplicateStyle);
                            final long updatedCount = oldLegendAggregate.getCount() + count;
                            final LegendAggregate aggregate = new LegendAggregate(oldLegendAggregate.getStyle(),
                                                                                         oldLegendAggregate.getGeometryType(),
                                                                                         updatedCount,
                                                                                         oldLegendAggregate.getDescription());
                            aggregates.remove(indexOfDuplicateStyle);
                            aggregates.add(aggregate);
                        }
                    }
                    LegendMetadata legendMetadata = createLegendMetadata(aggregates);
                    // The cache is updated only after every row has been read; an exception leaves
                    // the previous entry in place.
                    m_legendMetadata = new AbstractMap.SimpleEntry<LegendMetadataKey, LegendMetadata>(key, legendMetadata);
                    metadata = legendMetadata;
                } finally {
                    closeQuietly(resultSet);
                }
            } finally {
                closeQuietly(statement);
            }
        } catch (SQLException e) {
            // SQL errors are rethrown unchecked, and the connection is still closed by the finally
            // block.
            throw new RuntimeException(e);
        } finally {
            closeQuietly(connection);
        }
        return metadata;
    }

    // maps the last digit of an Oracle SDO_GTYPE to a geometry type
    private GeometryType geometryTypeFromOracleGeometryType(int oracleGeometryType) {
        // Only the last decimal digit of SDO_GTYPE is kept: 2003 gives 3, a polygon, and 2007
        // gives 7, a multi-polygon. Any other value throws, which aborts the whole legend build.
        switch(oracleGeometryType % 10) {
            case 1:
            return GeometryType.POINT;
            case 2:
                return GeometryType.LINE_STRING;
            case 3:
                return GeometryType.POLYGON;
            case 4:
                // A final digit of 4 is mapped to the general multi-feature geometry type.
                return GeometryType.MULTI_FEATURE_GEOMETRY;
            case 5:
                return GeometryType.MULTI_POINT;
            case 6:
                return GeometryType.MULTI_CURVE;
            case 7:
                return GeometryType.MULTI_POLYGON;
            // Java's % keeps the sign, so a negative SDO_GTYPE gives a negative remainder and
            // lands here, as do final digits 0, 8 and 9.
            default:
                throw new UnsupportedOperationException("Unknown oracle geometry id: " + oracleGeometryType);
        }
    }


    /**
     * Non-volatile definitions are never reported as modified, so their cached legend is always
     * reused. Named query definitions are always reported as modified. Named tables count as
     * modified when the current timestamp is null or differs from the stored one, so a failed
     * lookup disables caching, and so does a null stored timestamp.
     */
    public boolean isModified() {
        IJDBCTableDefinition tableDefinition = getDefinition();
        if (!isVolatile(tableDefinition)) {
            return false;
        }
        if (tableDefinition instanceof JDBCNamedQueryTableDefinition) {
            return true;
        }
        String currentTimeStamp = getTimeStamp();
        return currentTimeStamp == null || !currentTimeStamp.equals(m_tableTimeStamp);
    }

    /**
     * Reads LAST_DDL_TIME from ALL_OBJECTS for the entity name and schema, formatted as text so
     * that two readings can be compared with equals. Any exception, including a failed cast in
     * getDataSourceEntityDescription, returns null.
     */
    private String getTimeStamp() {
        String currentTimeStamp = null;
        Connection connection = m_jdbcTable.getDataSource().obtainConnection();
        try {
            DataSourceEntityDescription entity = getDataSourceEntityDescription();
            String query = "select TO_CHAR(LAST_DDL_TIME, 'YYYYMMDD HH24:MI:SS') from ALL_OBJECTS where OBJECT_NAME like '" + entity.getEntityName() + "'" +
                           " AND OWNER LIKE '" + entity.getNamespace().getSchema() + "'";
            currentTimeStamp = getDBTimestamp(connection, query);
        } catch (Exception ex) {
            //if there is an exception, return null.  This should prevent caching from occurring.
            return currentTimeStamp;
        } finally {
            closeQuietly(connection);
        }
        return currentTimeStamp;
    }

    private DataSourceEntityDescription getDataSourceEntityDescription() {
        // Precondition: this cast throws for definitions that are not JDBCNamedTableDefinition.
        JDBCNamedTableDefinition tableDefinition = (JDBCNamedTableDefinition) getDefinition();
        return tableDefinition.getEntityDescription();
    }

    public IKey insert(IFeature feature) {
        return m_jdbcTable.insert(feature);
    }

    public List<IKey> insert(IFeatureCollection featureCollection) {
        return m_jdbcTable.insert(featureCollection);
    }

    /**
     * The commit interval is passed through unchanged to the wrapped table.
     */
    public List<IKey> insert(IFeatureCollection featureCollection, int commitInterval) {
        return m_jdbcTable.insert(featureCollection, commitInterval);
    }

    public int update(IUpdate update) {
        return m_jdbcTable.update(update);
    }

    public int delete(IDelete delete) {
        return m_jdbcTable.delete(delete);
    }


    /**
     * Non-static inner class that makes the wrapped table build OracleResultSetCursor instances
     * instead of its default cursor type.
     */
    private class OracleResultSetCursorFactory extends JDBCResultSetCursorFactory {
        public JDBCResultSetCursor getJDBCResultSetCursor(Connection connection,
                                                          ResultSet resultSet,
                                                          IJDBCDataSource dataSource,
                                                          IFeatureMetadata fields,
                                                          Map<IAttributeDefinition, IAttributeValueHandler> handlers,
                                                          JDBCPrimaryKeyHandler primaryKeyHandler) {
            return new OracleResultSetCursor(connection, resultSet, dataSource, fields, handlers, primaryKeyHandler);
        }
    }

    /**
     * Changes the caller's QueryAttribute objects in place. Each alias longer than 30 characters
     * gets a generated name, which is registered at once so the next generated name differs. The
     * order-by is swapped when it matches a replaced alias, ignoring case.
     */
    private String returnNewOrderByAndPopulateSelectList(SelectList renameSelectList, Iterable<? extends QueryAttribute> selectList, String orderBy, NamingUtility namingUtility) {
        for (QueryAttribute qa : selectList) {
            String alias = qa.getAlias();
            if (alias != null && (alias.length() > MAX_COLUMN_NAME_LENGTH)) {
                String newAlias = namingUtility.MakeFieldnameOKToUse("C", AttributeType.STRING);
                renameSelectList.add(newAlias, alias);
                namingUtility.add(newAlias);
                qa.setAlias(newAlias);
                if (alias.equalsIgnoreCase(orderBy)) {
                    orderBy = newAlias;
                }
            }
        }
        return orderBy;
    }

    /**
     * Registers each attribute's alias, or its attribute name when there is no alias, and returns
     * true if any alias is longer than 30 characters; exactly 30 does not count.
     */
    private boolean hasLongAliasAndPopulate(NamingUtility namingUtility, Iterable<? extends QueryAttribute> selectList) {
        boolean createMappedCursor = false;
        for (QueryAttribute qa : selectList) {
            String alias = qa.getAlias();
            if (alias != null) {
                if (alias.length() > MAX_COLUMN_NAME_LENGTH) {
                    createMappedCursor = true;
                }
                namingUtility.add(alias);
            } else {
                namingUtility.add(qa.getAttributeName());
            }
        }
        return createMappedCursor;
    }
}
