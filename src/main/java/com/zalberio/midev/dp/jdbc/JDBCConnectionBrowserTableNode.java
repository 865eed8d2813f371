package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.data.DataSourceNamespace;
import com.zalberio.midev.data.IConnection;
import com.zalberio.midev.data.IConnectionBrowserNode;
import com.zalberio.midev.data.IConnectionBrowserNodeWithDataSource;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.data.PotentialDataSourceTable;
import com.zalberio.midev.dp.jdbc.core.JDBCColumnSchema;
import com.zalberio.midev.dp.jdbc.core.JDBCUtilities;
import com.zalberio.midev.dp.jdbc.mapcatalog.MapCatalog;
import com.zalberio.midev.dp.mapcatalog.Entry;
import com.zalberio.midev.dp.mapcatalog.SpatialFormat;
import com.zalberio.midev.matchers.ColumnsMatcher;
import com.zalberio.midev.matchers.ColumnsMatcherScore;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * A connection browser node for a JDBC table. Children are always empty. Details are the volatility support flag and,
 * when determined, the spatial format and candidate XY and style columns.
 * 
 */
public class JDBCConnectionBrowserTableNode implements IConnectionBrowserNodeWithDataSource {
    /**
     * Built from the outermost part inward: catalog "c", schema "s", table "t" gives "c/s/t"; null
     * or empty parts are left out.
     */
    private final String m_path;
    private final boolean m_supportsVolatility;

    private List<String> m_xyColumns = new ArrayList<String>();
    /**
     * -1 means the format was never determined (no details), and collectDetails then omits
     * "spatialFormat"; when details are loaded it is always at least 0.
     */
    private int m_spatialFormat = -1;
    private String m_xColumn = null;
    private String m_yColumn = null;
    private List<String> m_styleColumns = new ArrayList<String>();
    private String m_styleColumn = null;
    private PotentialDataSourceTable m_potentialDataSourceTable = null;


    /**
     * Create a browser node for a record set selected with the given parameters.
     * 
     * @param catalog name of catalog containing table.
     * @param schemaName Name of the schema containing table. May be null.
     * @param tableName Name of the table
     * @param dbConnection Connection to query database under
     * @param namedConnection The named db connection manufactured database connections
     * @param includeDetails If true, open the table and determine its spatial format and candidate columns
     * @param supportsVolatility Include a boolean key with "supportsVolatility" that indicates if the table in question supports
     * asynchronous change committed by other users in either insert, update or delete
     */
    public JDBCConnectionBrowserTableNode(String catalog, String schemaName, String tableName, Connection dbConnection, IConnection namedConnection,
            boolean includeDetails, boolean supportsVolatility) {
        String path = tableName;
        if (StringUtils.isNotEmpty(schemaName)) {
            path = schemaName + '/' + path;
        }
        if(StringUtils.isNotEmpty(catalog)) {
            path = catalog + '/' + path;
        }
        m_path = path;
        m_supportsVolatility = supportsVolatility;
        if (includeDetails) {
            // This opens a separate data source from the named connection's definition rather than
            // using dbConnection, which serves only the map catalog and column queries.
            IJDBCDataSource dataSource = (IJDBCDataSource) namedConnection.getDataSourceDefinition().getDataProvider().openDataSource(namedConnection.getDataSourceDefinition());
            // the schema takes precedence over the catalog as the table's namespace
            JDBCNamedTableDefinition tableDef = dataSource.createNamedTableDefinition(schemaName == null ? catalog : schemaName, tableName);
            // The opened table is kept through m_potentialDataSourceTable after the constructor
            // returns.
            IDataSourceTable dataSourceTable = dataSource.openTable(tableDef);
            m_potentialDataSourceTable = new PotentialDataSourceTable(dataSourceTable);
            // Must run while dbConnection is still open, because browse closes it once this
            // constructor returns.
            populateXYDetails(dataSourceTable, catalog, schemaName, tableName, dbConnection);
        }
    }

    /**
     * Candidate XY and style columns are gathered only when the format is still unknown. A map
     * catalog entry of any known format, or a spatial column not in the map catalog, leaves the
     * column lists empty.
     */
    private void populateXYDetails(IDataSourceTable dataSourceTable, String catalog, String schemaName, String tableName, Connection dbConnection) {
        // To determine the spatial format for a table:
        // 1) get information from mapinfo catalog
        // 2) if there is no catalog entry, check the table for a spatial column
        // 3) if still unable to get a format, or one reports as unknown, inspect the table columns
        //    for candidate xy and style columns
        boolean hasSpatialColumn = false;
        // Starts as unknown (0), so a missing or unhelpful catalog entry falls through to the
        // column scan.
        m_spatialFormat= JDBCConnectionBrowserSpatialFormat.SPATIAL_FORMAT_UNKNOWN.getSpatialFormat();
        DataSourceNamespace namespace = new DataSourceNamespace(catalog, schemaName);
        DataSourceEntityDescription entity = new DataSourceEntityDescription(namespace, tableName, "TABLE");
        // A null result means the table has no map catalog entry, which is the only case where a
        // spatial column is looked for.
        Entry mapCatalogEntry = MapCatalog.getEntrySilently(entity, dbConnection);
        if (mapCatalogEntry != null) {
            SpatialFormat sf = mapCatalogEntry.getSpatialFormat();
            setFormatCode(sf);
        } else {
            hasSpatialColumn = JDBCUtilities.hasSpatialColumn(dataSourceTable);
            if (hasSpatialColumn ) {
                // a spatial column exists but its not in mapinfo.mapcatalog so we can't set it up explicitly in this format
                m_spatialFormat = JDBCConnectionBrowserSpatialFormat.SPATIAL_FORMAT_SPATIAL_NOT_IN_MAPCATALOG.getSpatialFormat();
            }
        }
        // Also reached when the catalog entry exists but reports an unknown or null format.
        if (m_spatialFormat == JDBCConnectionBrowserSpatialFormat.SPATIAL_FORMAT_UNKNOWN.getSpatialFormat()) {
            // Determine candidate columns from the column information
            getColumns(dbConnection, entity);
        }
    }

    /**
     * Collect numeric and character columns of the table, each category in its own list:
     * <ul>
     *   <li>numeric columns are added to the xy list and scored as x and y column candidates</li>
     *   <li>character columns are scored as style column candidates</li>
     * </ul>
     * The best matching x, y and style columns are then selected, if any match.
     * @param connection database connection
     * @param entity the description of the table being reviewed
     */
    private void getColumns(Connection connection, DataSourceEntityDescription entity) {
        // Both maps are keyed by column name. A column is scored as x and y only if numeric, or as
        // style only if character; other columns are ignored.
        List<JDBCColumnSchema> columnSchemaList = JDBCUtilities.getTableColumns(connection, entity);
        Map<String, ColumnsMatcherScore> xColumnsMatcher = new HashMap<String, ColumnsMatcherScore>();
        Map<String, ColumnsMatcherScore> yColumnsMatcher = new HashMap<String, ColumnsMatcherScore>();
        Map<String, ColumnsMatcherScore> styleColumnsMatcher = new HashMap<String, ColumnsMatcherScore>();

        for (JDBCColumnSchema columnSchema : columnSchemaList ) {
            String columnName = columnSchema.getColumnName();
            if (JDBCUtilities.isNumericColumn(columnSchema)) {
                m_xyColumns.add(columnName);
                xColumnsMatcher.put(columnName, ColumnsMatcher.matchXColumn(columnName));
                yColumnsMatcher.put(columnName, ColumnsMatcher.matchYColumn(columnName));
            } else if (JDBCUtilities.isCharColumn(columnSchema)) {
                styleColumnsMatcher.put(columnName, ColumnsMatcher.matchStyleColumn(columnName));
            }
        }
        // The xy list published to clients is in alphabetical order, independent of the driver's
        // column order.
        Collections.sort(m_xyColumns);
        // Populate preferred x, y columns for xy spatial format
        if(!xColumnsMatcher.isEmpty()) {
            // After sorting by score, the first key is the best-scoring column. Ties keep HashMap
            // iteration order, so among equally scored columns the choice is not predictable.
            Map<String, ColumnsMatcherScore> sortedMap = sortByValue(xColumnsMatcher);
            m_xColumn = getFirstKey(sortedMap);
        }
        if(!yColumnsMatcher.isEmpty()) {
            Map<String, ColumnsMatcherScore> sortedMap = sortByValue(yColumnsMatcher);
            m_yColumn = getFirstKey(sortedMap);
        }
        if(!styleColumnsMatcher.isEmpty()) {
            Map<String, ColumnsMatcherScore> sortedMap = sortByValue(styleColumnsMatcher);
            // All character columns are offered as style candidates, best score first, even those
            // that did not match.
            m_styleColumns.addAll(sortedMap.keySet());
            m_styleColumn = getFirstKey(sortedMap);
        }
    }

    /**
     * Utility used to sort a map of columns matchers according to match index.
     * @param map the map to be sorted
     * @return sorted map
     */
    private Map sortByValue(Map map) {
        // Entries are ordered by the natural order of their values (ColumnsMatcherScore),
        // ascending. The best match comes first only if that enum declares better scores earlier.
        List list = new ArrayList(map.entrySet());
        Collections.sort(list, new Comparator() {
            @SuppressWarnings("unchecked")
            @Override
            public int compare(Object o1, Object o2) {
                return ((Comparable) ((Map.Entry) (o1)).getValue())
                         .compareTo(((Map.Entry) (o2)).getValue());
            }
         });

        // A LinkedHashMap keeps the sorted order for the callers that iterate it.
        Map result = new LinkedHashMap();
        for (Iterator it = list.iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry)it.next();
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    /**
     * Retrieve the first (best match) column pointed at by a particular match category.
     * @param map a map of match categories keys by column.
     * @return column corresponding to the (first of) the best match categories or null
     */
    private String getFirstKey(Map<String, ColumnsMatcherScore> map) {
        // Returns null when no column reached any of the four listed match scores, so a table with
        // numeric columns but no x-like name gets no xColumn. Otherwise the first key in iteration
        // order is returned, which is the best score only if the map is already sorted.
        if(map.containsValue(ColumnsMatcherScore.EXACT_MATCH)
                || map.containsValue(ColumnsMatcherScore.BEGINNING_MATCH)
                || map.containsValue(ColumnsMatcherScore.END_MATCH)
                || map.containsValue(ColumnsMatcherScore.CONTAINS_MATCH)) {
            for (Iterator iterator = map.keySet().iterator(); iterator.hasNext();) {
                String key = (String) iterator.next();
                return key;
            }
        }
        return null;
    }

    /**
     * Set the spatial format code from the spatial format found in the map catalog.
     *
     * @param sf the spatial format from the map catalog entry
     */
    private void setFormatCode(SpatialFormat sf) {
        // A null or UNKNOWN format leaves the code at unknown, which makes populateXYDetails scan
        // the columns.
        if (sf == null ) {
            // the entry did not produce a result
            m_spatialFormat= JDBCConnectionBrowserSpatialFormat.SPATIAL_FORMAT_UNKNOWN.getSpatialFormat();

        } else if (SpatialFormat.UNKNOWN.equals(sf)) {
            m_spatialFormat= JDBCConnectionBrowserSpatialFormat.SPATIAL_FORMAT_UNKNOWN.getSpatialFormat();
            
        } else if (SpatialFormat.isXY(sf)) {
            m_spatialFormat = JDBCConnectionBrowserSpatialFormat.SPATIAL_FORMAT_XY.getSpatialFormat();
            
        } else {
            // Any known format that is not XY is reported as spatial.
            m_spatialFormat = JDBCConnectionBrowserSpatialFormat.SPATIAL_FORMAT_SPATIAL.getSpatialFormat();
            
        }
    }

    /**
     * @see IConnectionBrowserNode#getPath()
     */
    public String getPath() {
        return m_path;
    }

    /**
     * @see IConnectionBrowserNode#getType()
     */
    public String getType() {
        return JDBCConnectionBrowser.TABLE_TYPE;
    }

    /**
     * @see IConnectionBrowserNode#isLeaf()
     */
    public boolean isLeaf() {
        return true;
    }

    /**
     * @see IConnectionBrowserNode#getChildren()
     */
    public List<IConnectionBrowserNode> getChildren() {
        return Collections.emptyList();
    }

    /**
     * @see IConnectionBrowserNode#collectDetails(Map)
     */
    public void collectDetails(Map<String, Object> container) {
        // "supportsVolatility" is always written; every other key is written only when a value was
        // found, so clients must treat missing keys as unknown.
        container.put("supportsVolatility", Boolean.valueOf(m_supportsVolatility)); //NON-NLS
        if(!m_xyColumns.isEmpty()) {
            container.put("xyColumns", m_xyColumns);
        }
        if(m_xColumn != null) {
            container.put("xColumn", m_xColumn);
        }
        if(m_yColumn != null) {
            container.put("yColumn", m_yColumn);
        }
        if(!m_styleColumns.isEmpty()){
            container.put("styleColumns", m_styleColumns);
        }
        if(m_styleColumn != null) {
            container.put("styleColumn", m_styleColumn);
        }
        // Skipped only when details were never loaded and the code is still -1.
        if(m_spatialFormat >= 0) {
            container.put("spatialFormat", m_spatialFormat);
        }
    }

    /* (non-Javadoc)
     * @see com.zalberio.midev.data.IConnectionBrowserNodeWithDataSource#getPotentialDataSourceTable()
     */
    @Override
    public PotentialDataSourceTable getPotentialDataSourceTable() {
        return m_potentialDataSourceTable;
    }
}
