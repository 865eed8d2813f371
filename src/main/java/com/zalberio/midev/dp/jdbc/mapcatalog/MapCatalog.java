/*
 * Reads and writes rows of a MAPINFO_MAPCATALOG table over a JDBC connection, turning each row
 * into an Entry and each Entry back into SQL text. The constructor first resolves where the table
 * lives, then loads its column list and keeps it only if all five required columns are present.
 * That location is either a fixed MAPINFO entity chosen by whether the connection is MySQL, or a
 * schema and table name found through database metadata. Lookups run SELECT text against the
 * resolved qualified name and map each row through getEntryFromResultSet, which drops rows it
 * cannot parse. update writes an Entry with an UPDATE and falls back to an INSERT when no row
 * matched, and delete removes rows by owner and table name. All values are embedded as SQL
 * literals with single quotes doubled.
 */
package com.zalberio.midev.dp.jdbc.mapcatalog;

import com.zalberio.midev.coordsys.factory.CoordSysFactory;
import com.zalberio.midev.coordsys.util.MapBasicUtilities;
import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.data.DataSourceNamespace;
import com.zalberio.midev.dp.common.StyleType;
import com.zalberio.midev.dp.jdbc.core.JDBCColumnSchema;
import com.zalberio.midev.dp.jdbc.core.JDBCUtilities;
import com.zalberio.midev.dp.jdbc.core.MapBasicStyleHandler;
import com.zalberio.midev.dp.mapcatalog.Entry;
import com.zalberio.midev.dp.mapcatalog.IMapCatalog;
import com.zalberio.midev.dp.mapcatalog.PredominantFeatureType;
import com.zalberio.midev.dp.mapcatalog.SpatialFormat;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.util.ArgumentValidator;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * <p> A MapCatalog is a representation of the contents of a MAPINFO_MAPCATALOG
 * table linked to a database. A MapCatalog will search for a MAPINFO_MAPCATALOG
 * table upon construction, and will provide methods to retrieve and update
 * MapCatalog entries if the table was found in the database. </p>
 */
public final class MapCatalog implements IMapCatalog {
    private static final Logger LOGGER = Logger.getInstance(MapCatalog.class);
    /**
     * Schema name used by both fixed catalog entities, and the name passed to the metadata search
     * when the fixed entity is not found.
     */
    private static final String MAPINFO_SCHEMA = "MAPINFO";
    private static final String TABLENAME = "MAPINFO_MAPCATALOG";
    private static final String COLUMN_OWNERNAME = "OWNERNAME";
    
    private static final String COLUMN_SPATIALTYPE = "SPATIALTYPE";
    private static final String COLUMN_TABLENAME = "TABLENAME";
    private static final String COLUMN_SPATIALCOLUMN = "SPATIALCOLUMN";
    private static final String COLUMN_COORDINATESYSTEM = "COORDINATESYSTEM";
    private static final String COLUMN_XCOLUMNNAME = "XCOLUMNNAME";
    private static final String COLUMN_YCOLUMNNAME = "YCOLUMNNAME";
    private static final String COLUMN_VIEW_X_LL = "VIEW_X_LL";
    private static final String COLUMN_VIEW_Y_LL = "VIEW_Y_LL";
    private static final String COLUMN_VIEW_X_UR = "VIEW_X_UR";
    private static final String COLUMN_VIEW_Y_UR = "VIEW_Y_UR";
    private static final String COLUMN_DB_X_LL = "DB_X_LL";
    private static final String COLUMN_DB_Y_LL = "DB_Y_LL";
    private static final String COLUMN_DB_X_UR = "DB_X_UR";
    private static final String COLUMN_DB_Y_UR = "DB_Y_UR";
    private static final String COLUMN_SYMBOL = "SYMBOL";
    private static final String COLUMN_RENDITIONCOLUMN = "RENDITIONCOLUMN";
    private static final String COLUMN_NUMBER_ROWS = "NUMBER_ROWS";
    private static final String COLUMN_RENDITIONTYPE = "RENDITIONTYPE";
    private static final String COLUMN_RENDITIONTABLE = "RENDITIONTABLE";
    
    /**
     * Namespace for databases other than MySQL; DEFAULT_ENTITY places the catalog table in it.
     */
    private static final DataSourceNamespace MAPCATALOG_NAMESPACE =
        new DataSourceNamespace(MAPINFO_SCHEMA);
    
    /**
     * Catalog location tried first on every non-MySQL connection; verifyMapCatalog returns it
     * unchanged when JDBCUtilities.tableExists finds it.
     */
    public static final DataSourceEntityDescription DEFAULT_ENTITY = new DataSourceEntityDescription(MAPCATALOG_NAMESPACE,
            TABLENAME, "TABLE");

    /**
     * Columns that must all appear in the table metadata, or retrieveTableSchema discards the
     * loaded schema; getEntryFromResultSet reads the same five with getRequiredValue,
     * SPATIALCOLUMN only for non-XY formats.
     */
    private static final String[] REQUIRED_FIELDS = new String[] {
        COLUMN_SPATIALTYPE,
        COLUMN_TABLENAME,
        COLUMN_OWNERNAME, 
        COLUMN_SPATIALCOLUMN, 
        COLUMN_COORDINATESYSTEM
    };
    
    /**
     * Shared factory that parses each row's MapBasic coordinate system text into the coordinate
     * system wrapped in SpatialInfo.
     */
    private static final CoordSysFactory COORD_SYS_FACTORY = CoordSysFactory
    .getDefaultCoordSysFactory();
    
    /**
     * Two-argument namespace used only for MySQL connections; when its table is missing,
     * verifyMapCatalog searches the catalog list instead of the schema list.
     */
    private static final DataSourceNamespace MYSQL_MAPCATALOG_NAMESPACE =
        new DataSourceNamespace(MAPINFO_SCHEMA, null);
    
    private static final DataSourceEntityDescription MYSQL_ENTITY = 
        new DataSourceEntityDescription(MYSQL_MAPCATALOG_NAMESPACE, 
                TABLENAME, "TABLE");
    
    /**
     * Set in the constructor and nulled by close; each method that runs SQL uses it directly, so
     * those methods cannot be used after close.
     */
    private Connection m_conn;
    
    /**
     * Columns of the catalog table as read at construction; null when a required column is
     * missing.
     */
    private List<JDBCColumnSchema> m_fields;
    
    /**
     * The same columns keyed by the driver-reported name, used only to check REQUIRED_FIELDS; the
     * HashMap lookup is case-sensitive, so names must match the upper-case constants exactly.
     */
    private Map<String, JDBCColumnSchema> m_fieldMap;
    
    private boolean m_bClosed;

    /**
     * Catalog table location resolved by verifyMapCatalog; getFullyQualifiedTableName builds every
     * statement's table reference from it.
     */
    final private DataSourceEntityDescription m_entity;
    
    /**
     * Converts the SYMBOL column text into an IStyle when rows are read.
     */
    private final MapBasicStyleHandler m_mbStyleHandler = MapBasicStyleHandler.getInstance();
    
    /**
     * @param conn Connection to use when communicating with the database.
     * A MapCatalog table will be searched for in this new connection.
     * <p>
     * Use {@link #exists(Connection)} to determine if a connection similar to the one
     * passed into this constructor has a valid MapCatalog that can be opened.
     * </p>
     * @see #exists
     */
    public MapCatalog(Connection conn) {
        // A null connection fails here, before any metadata call.
        ArgumentValidator.assertNotNullReference("conn", conn);
        
        m_conn = conn;
        // Resolution must come before retrieveTableSchema, which reads the columns of m_entity;
        // SQLExceptions from the fallback lookup surface as RuntimeException.
        m_entity = verifyMapCatalog(conn);
        retrieveTableSchema();
    }
    
    /**
     * Gets a list of <code>Entry</code> objects for the specified table.  
     * This method will NOT maintain a transaction lock on the underlying
     * database table.
     * 
     * @param spatialTable DataSourceEntityDescription to use as a filter
     * 
     * @return List of Entry objects
     */
    @Override
    public List<Entry> getEntries(DataSourceEntityDescription spatialTable) {
        // Read-only form; the matching rules are in the private overload.
        return getEntries(spatialTable, false);
    }
    
    /**
     * Gets a list of <code>Entry</code> objects for the specified table.  This
     * method <b>WILL</b> maintain a SQL transaction lock on the underlying 
     * table.
     * 
     * @param spatialTable DataSourceEntityDescription to use as a filter
     * 
     * @return List of Entry objects
     */
    public List<Entry> getEntriesForUpdate(DataSourceEntityDescription spatialTable) {
        // Locks taken by FOR UPDATE belong to the connection's current transaction; the result set
        // is closed before this returns, so they outlast the call only while the caller keeps that
        // transaction open.
        return getEntries(spatialTable, true);
    }

    /**
     * Both names are compared through UPPER on each side, so matching ignores case; an entity with
     * no namespace or an empty schema is looked up with the connection's user name as owner. Rows
     * for which getEntryFromResultSet returns null are left out, so an unparsable row shortens the
     * list rather than raising an error. SQLExceptions are wrapped in RuntimeException.
     */
    private List<Entry> getEntries(DataSourceEntityDescription spatialTable, boolean forUpdate) {
        ArgumentValidator.assertNotNullReference("spatialTable", spatialTable);
        
        List<Entry> result = new ArrayList<Entry>();
        
        String tableName = spatialTable.getEntityName();
        DataSourceNamespace namespace = spatialTable.getNamespace();
        int concurrencyConstant = ResultSet.CONCUR_READ_ONLY;
        
        try {
            String ownerName = getOwner(namespace);
            
            StringBuilder sb = new StringBuilder();
            // For table roads and owner gis this builds SELECT * FROM the qualified name WHERE
            // (UPPER(TABLENAME) = UPPER('roads')) AND (UPPER(OWNERNAME) = UPPER('gis')).
            sb.append("SELECT * FROM ").append(getFullyQualifiedTableName());
            sb.append(" WHERE (UPPER(").append(COLUMN_TABLENAME).append(") = UPPER('");
            sb.append(escapeQuotes(tableName));
            sb.append("'))");        
            sb.append(" AND (UPPER(").append(COLUMN_OWNERNAME);
            sb.append(") = UPPER('");
            sb.append(escapeQuotes(ownerName));
            sb.append("'))");
            
            if (forUpdate) {
                //Make sure "FOR UPDATE" is the last part of the query.
                sb.append(" FOR UPDATE");
                // Updatable concurrency is requested only when the driver reports it for
                // forward-only results; otherwise the locking query still runs, but read-only.
                DatabaseMetaData metadata = m_conn.getMetaData();
                if (metadata.supportsResultSetConcurrency(ResultSet.TYPE_FORWARD_ONLY,
                        ResultSet.CONCUR_UPDATABLE)) {
                    concurrencyConstant = ResultSet.CONCUR_UPDATABLE;
                }
            }

            try (final ResultSet rs = JDBCUtilities.executeSelect(m_conn, sb.toString(),
                    ResultSet.TYPE_FORWARD_ONLY, concurrencyConstant)) {
                while (rs.next()) {
                    Entry entry = getEntryFromResultSet(rs);
                    if (entry != null) {
                        result.add(entry);
                    }
                }
            }
            
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        
        return result;
    }
    
    @Override
    public void close() {
        // Only drops the in-memory schema and the connection reference. The connection is not
        // closed, and m_bClosed is set so isClosed reports it.
        if (m_fields != null) {
            m_fields.clear();
        }
        m_conn = null;
        m_bClosed = true;
    }

    public boolean isClosed() {
        return m_bClosed;
    }

    public DataSourceEntityDescription getDataSourceEntityDescription() {
        return m_entity;
    }
    
    /**
     * Determine if the MapCatalog is valid for the connection
     * @param connection
     * @return true if a valid MapCatalog exists.
     */
    public static boolean exists(Connection connection) {
    	// Runs only the table resolution step of the constructor. Any exception, including a
    	// RuntimeException wrapping an SQLException, is logged at debug level and reported as
    	// false. REQUIRED_FIELDS is not checked here.
    	try {
            verifyMapCatalog(connection);
            return true;
        } catch (Exception ex) {
        	LOGGER.debug(MAPINFO_SCHEMA + '.' + TABLENAME + " Table not found", ex);
        }
    	
    	return false;
    }
    
    /**
     * Returns the fixed MySQL or default entity when JDBCUtilities.tableExists finds that table.
     * Otherwise it reads the catalog list (MySQL) or schema list from metadata and passes the name
     * column, MAPINFO and a flag to JDBCUtilities.getStringValue to get the namespace name. It
     * then asks JDBCUtilities.getActualTableName for the table name inside that namespace. The
     * result set is closed quietly in finally, also when a lookup throws.
     */
    private static DataSourceEntityDescription verifyMapCatalog(Connection connection) {
        ResultSet rs = null;
        
        boolean isMySQL = JDBCUtilities.isMySql(connection);
        
        DataSourceEntityDescription mapcatalogEntity;
        
        if (isMySQL) {
            mapcatalogEntity = MYSQL_ENTITY;
        } else {
            mapcatalogEntity = DEFAULT_ENTITY;
        }
        
        if (JDBCUtilities.tableExists(connection, mapcatalogEntity)) {
            return mapcatalogEntity;
        }
        
        try {
            String schemaColumn;
            
            // MySQL exposes databases as JDBC catalogs, listed under TABLE_CAT; other databases
            // list schemas under TABLE_SCHEM.
            if (isMySQL) {
                rs = connection.getMetaData().getCatalogs();
                schemaColumn = "TABLE_CAT";
            } else {
                rs = connection.getMetaData().getSchemas();
                schemaColumn = "TABLE_SCHEM";
            }
            
            String actualSchema = JDBCUtilities.getStringValue(rs, schemaColumn, MAPINFO_SCHEMA, true);
            
            // The name found fills both parts of the namespace.
            DataSourceNamespace namespace = new DataSourceNamespace(actualSchema, actualSchema);
            String tableName = JDBCUtilities.getActualTableName(connection, namespace, TABLENAME, true);
            
            return new DataSourceEntityDescription(namespace, tableName, "TABLE");
            
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
            
        } finally {
            DbUtils.closeQuietly(rs);
        }
    }
    
    /**
     * Loads the columns of m_entity and indexes them by name. If the load returns nothing,
     * m_fieldMap stays null and the required-column check is skipped. If any REQUIRED_FIELDS entry
     * is missing, both collections are cleared and set to null. Neither case throws here, so
     * construction still completes.
     */
    private void retrieveTableSchema() {
        m_fields = JDBCUtilities.getTableColumns(m_conn, m_entity);
        
        if (m_fields != null && ! m_fields.isEmpty()) {
            if (m_fieldMap == null) {
                m_fieldMap = new HashMap<String, JDBCColumnSchema>();
            }
            
            for (JDBCColumnSchema col : m_fields) {
                m_fieldMap.put(col.getColumnName(), col);
            }
        }
        
        if (m_fieldMap != null) {
            boolean bHasAllRequiredFields = true;
            
            for (String fieldName : REQUIRED_FIELDS) {
                // The &= keeps the flag false once any column is missing, while the loop still
                // checks the rest.
                bHasAllRequiredFields &= m_fieldMap.containsKey(fieldName);
            }
            
            if (!bHasAllRequiredFields) {
                m_fieldMap.clear();
                m_fieldMap = null;
                
                // m_fieldMap is only created when m_fields was non-empty, so m_fields cannot be
                // null here.
                m_fields.clear();
                m_fields = null;
            }
        }
    }

    /**
     * Same lookup as getOptionalValue, but a SQL null, blank text or unreadable column raises
     * IllegalStateException naming the column; getEntryFromResultSet catches it and skips the row.
     */
    private String getRequiredValue(ResultSet rs, String columnName) {
    	String value = getOptionalValue(rs, columnName);
    	
    	if (value == null) {
    		throw new IllegalStateException("Missing value expected in column " + columnName);
    	}
    	
    	return value;
    }
    
    /**
     * Returns trimmed text, or null for a SQL null, for text that is blank after trimming, and for
     * any SQLException such as an unknown column; the value ' 12.5 ' gives '12.5' and '   ' gives
     * null.
     */
    private String getOptionalValue(ResultSet rs, String columnName) {
    	try {
            String value = rs.getString(columnName);
            
            return rs.wasNull() ? null : StringUtils.trimToNull(value);
    	} catch (SQLException e) {
    	}
    	
    	return null;
    }
    
    /**
     * Builds a MapCatalog for this one query and closes it in finally, even when the query throws;
     * each call repeats table resolution and the column lookup, and the connection remains with
     * the caller.
     */
    public static List<Entry> getEntries(DataSourceEntityDescription spatialTable, Connection connection) {
        IMapCatalog mapCatalog = new MapCatalog(connection);
        try {
            return mapCatalog.getEntries(spatialTable);
        } finally {
            mapCatalog.close();
        }
    }
    
    /**
     * Returns the first matching entry, in whatever order the database returns rows since the
     * query has no ORDER BY, or null when none match. Any exception from construction or the query
     * is logged as a warning with only its message and also yields null.
     */
    public static Entry getEntrySilently(DataSourceEntityDescription entity, Connection conn) {
        try {
            List<Entry> entries = getEntries(entity, conn);
            if (entries.isEmpty()) {
                return null;
            } else {
                return entries.get(0);
            }
        } catch (Exception e) {
            LOGGER.warn(e.getMessage());
        }
        
        return null;
    }
    
    /**
     * XY entries always map to the fixed name Obj; all others return their spatial column. A null
     * entry throws NullPointerException.
     */
    public static String getGeometryColumnName(Entry mapCatalogEntry) {
        if (mapCatalogEntry.isXY()) {
            return "Obj";
        }
        
        return mapCatalogEntry.getSpatialColumn();
    }
    
    /**
     * Reads every catalog row into a map keyed by upper-cased OWNER.TABLE, or TABLE alone when the
     * owner is null; owner gis and table roads give GIS.ROADS. Unparsable rows are left out, and
     * when two rows share a key after upper-casing, the later one replaces the earlier. Despite
     * its name, m_entries is a new local map per call.
     */
    public Map<String, Entry> getAllEntries() {
        Map<String, Entry> m_entries = new HashMap<String, Entry>();
        
        String query = "SELECT * FROM " + getFullyQualifiedTableName();
        
        try (final ResultSet rs = JDBCUtilities.executeSelect(m_conn, query, null, false)) {
            while (rs.next()) {
                Entry entry = getEntryFromResultSet(rs);
                
                if (entry != null) {
                    String ownerName = entry.getOwnerName();
                    String key = entry.getTableName().toUpperCase();
                    if (ownerName != null) {
                        key = ownerName.toUpperCase() + '.' + key;
                    }
                    
                    m_entries.put(key, entry);
                }
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        
        return m_entries;
    }
    
    /**
     * Writes an Entry as an upsert: an UPDATE keyed on owner and table name, then an INSERT with
     * the same values when the UPDATE changed no rows. Each value is prepared once as SQL literal
     * text, quoted and escaped for strings or the bare word NULL, and reused by both statements.
     * Missing X and Y column names are written as NO_COLUMN rather than NULL.
     */
    public void update(Entry entry) {
        IStyle defaultStyle = entry.getDefaultStyle();
        String spatialColumn = entry.getSpatialColumn();
        Envelope extents = entry.getExtents();
        Envelope defaultView = entry.getDefaultView();
        SpatialInfo spatialInfo = entry.getSpatialInfo();
        String xColumn = (entry.getXColumn() == null) ? "NO_COLUMN" : entry.getXColumn();
        String yColumn = (entry.getYColumn() == null) ? "NO_COLUMN" : entry.getYColumn();
        String renditionColumn = entry.getRenditionColumn();
        
        // //////////////////////////////////////////////////////////
        // SPATIALTYPE
        // //////////////////////////////////////////////////////////
        String spatialType = entry.getSpatialFormat().getFormatID() + "." + entry.getFeatureType().getFeatureTypeID();
        
        // //////////////////////////////////////////////////////////
        // SPATIALCOLUMN
        // //////////////////////////////////////////////////////////
        String strSpatialColumn;
        // XY_MICODE stores its index column in SPATIALCOLUMN. For XY the Java null is appended by
        // StringBuilder as the text null, which SQL reads as NULL. Other formats write the quoted
        // spatial column or NULL.
        if (entry.getSpatialFormat() == SpatialFormat.XY_MICODE) {
            strSpatialColumn = '\'' + escapeQuotes(entry.getIndexColumn()) + '\'';
        }
        else if (entry.getSpatialFormat() == SpatialFormat.XY) {
            strSpatialColumn = null;
        }
        else {
            strSpatialColumn = spatialColumn == null ? "NULL" : '\'' + escapeQuotes(spatialColumn) + '\'';
        }
        
        // //////////////////////////////////////////////////////////
        // DB_X_LL, DB_Y_LL, DB_X_UR, DB_Y_UR
        // //////////////////////////////////////////////////////////
        String strDB_X_LL = extents == null ? "NULL" : Double.toString(extents.getLLX());
        // Each extent bound is NULL when the envelope is absent, otherwise Double.toString output
        // such as 12.5, embedded unquoted as a numeric literal.
        String strDB_Y_LL = extents == null ? "NULL" : Double.toString(extents.getLLY());
        String strDB_X_UR = extents == null ? "NULL" : Double.toString(extents.getURX());
        String strDB_Y_UR = extents == null ? "NULL" : Double.toString(extents.getURY());

        // //////////////////////////////////////////////////////////
        // VIEW_X_LL, VIEW_Y_LL, VIEW_X_UR, VIEW_Y_UR
        // //////////////////////////////////////////////////////////
        String strView_X_LL = defaultView == null ? "NULL" : Double.toString(defaultView.getLLX());
        // The default view follows the same NULL-or-number rule as the extents.
        String strView_Y_LL = defaultView == null ? "NULL" : Double.toString(defaultView.getLLY());
        String strView_X_UR = defaultView == null ? "NULL" : Double.toString(defaultView.getURX());
        String strView_Y_UR = defaultView == null ? "NULL" : Double.toString(defaultView.getURY());
        
        // //////////////////////////////////////////////////////////
        // COORDINATESYSTEM
        // //////////////////////////////////////////////////////////
        String strCoordinateSystem;
        // The leading CoordSys keyword and the character after it are removed from the MapBasic
        // text, and getEntryFromResultSet adds them back on reading; text starting CoordSys Earth
        // is stored from Earth onward.
        if (spatialInfo == null) {
            strCoordinateSystem = "NULL";
        }
        else {
            strCoordinateSystem = MapBasicUtilities.toMapBasic(spatialInfo.getCoordSys());
            if (strCoordinateSystem.startsWith("CoordSys")) {
                strCoordinateSystem = strCoordinateSystem.substring("CoordSys".length() + 1);
            }
            strCoordinateSystem = '\'' + escapeQuotes(strCoordinateSystem) + '\'';
        }
        
        // //////////////////////////////////////////////////////////
        // SYMBOL
        // //////////////////////////////////////////////////////////
        String strSymbol = defaultStyle == null ? "''" : '\'' + escapeQuotes(MapBasicStyleHandler.getInstance().toExternalRepresentation(defaultStyle)) + '\'';
        
        // //////////////////////////////////////////////////////////
        // XCOLUMNNAME
        // //////////////////////////////////////////////////////////
        String strXColumn = (xColumn == null ? "NULL" : '\'' + escapeQuotes(xColumn) + '\'');

        // //////////////////////////////////////////////////////////
        // YCOLUMNNAME
        // //////////////////////////////////////////////////////////
        String strYColumn = (yColumn == null ? "NULL" : '\'' + escapeQuotes(yColumn) + '\'');
        
        // //////////////////////////////////////////////////////////
        // RENDITIONCOLUMN
        // //////////////////////////////////////////////////////////
        String strRenditionColumn = (renditionColumn == null ? "NULL" : '\'' + escapeQuotes(renditionColumn) + '\'');
        
        // //////////////////////////////////////////////////////////
        // RenditionType
        // //////////////////////////////////////////////////////////
        String strRenditionType = entry.getRenditionType() == null ? StyleType.NONE.toString() : 
            entry.getRenditionType().toString();
        
        // SPATIALTYPE is written unquoted as format ID, a dot and feature type ID, so 4 and 3 give
        // 4.3, which getEntryFromResultSet splits back into 4 and 3. A missing style becomes the
        // empty literal '' rather than NULL. RENDITIONTYPE is the unquoted StyleType name, NONE
        // when absent, and RENDITIONTABLE is always set to NULL. The WHERE compares owner and
        // table name with plain equality.
        String sql = new StringBuilder()
	        .append("UPDATE ").append(getFullyQualifiedTableName()).append(" SET ")
	        .append(COLUMN_SPATIALTYPE).append('=').append(spatialType).append(',')
	        .append(COLUMN_TABLENAME).append("='").append(escapeQuotes(entry.getTableName())).append("',")
	        .append(COLUMN_OWNERNAME).append("='").append(escapeQuotes(entry.getOwnerName())).append("',") 
	        .append(COLUMN_SPATIALCOLUMN).append('=').append(strSpatialColumn).append(',')
	        .append(COLUMN_DB_X_LL).append('=').append(strDB_X_LL).append(',')
	        .append(COLUMN_DB_Y_LL).append('=').append(strDB_Y_LL).append(',')
	        .append(COLUMN_DB_X_UR).append('=').append(strDB_X_UR).append(',')
	        .append(COLUMN_DB_Y_UR).append('=').append(strDB_Y_UR).append(',')
	        .append(COLUMN_VIEW_X_LL).append('=').append(strView_X_LL).append(',')
	        .append(COLUMN_VIEW_Y_LL).append('=').append(strView_Y_LL).append(',')
	        .append(COLUMN_VIEW_X_UR).append('=').append(strView_X_UR).append(',')
	        .append(COLUMN_VIEW_Y_UR).append('=').append(strView_Y_UR).append(',')
	        .append(COLUMN_COORDINATESYSTEM).append('=').append(strCoordinateSystem).append(',') 
	        .append(COLUMN_SYMBOL).append('=').append(strSymbol).append(',')
	        .append(COLUMN_XCOLUMNNAME).append('=').append(strXColumn).append(',')
	        .append(COLUMN_YCOLUMNNAME).append('=').append(strYColumn).append(',')
	        .append(COLUMN_RENDITIONTYPE).append('=').append(strRenditionType).append(',')
	        .append(COLUMN_RENDITIONCOLUMN).append('=').append(strRenditionColumn).append(',')
	        .append(COLUMN_RENDITIONTABLE).append("=NULL,")
	        .append(COLUMN_NUMBER_ROWS).append('=').append(entry.getNumRows()).append(" WHERE ")
	        .append(COLUMN_OWNERNAME).append("='").append(escapeQuotes(entry.getOwnerName())).append('\'').append(" AND ")
	        .append(COLUMN_TABLENAME).append("='").append(escapeQuotes(entry.getTableName())).append('\'')
	        .toString();
        
        // Zero updated rows is taken to mean no existing entry, so the INSERT adds one; its column
        // list and VALUES list must stay in the same order as each other.
        int rowsUpdated = JDBCUtilities.executeUpdate(m_conn, sql);
        if (rowsUpdated == 0) {
            sql = new StringBuilder()
                .append("INSERT INTO ").append(getFullyQualifiedTableName()).append(" (")
                .append(COLUMN_SPATIALTYPE).append(',')
                .append(COLUMN_TABLENAME).append(',')
                .append(COLUMN_OWNERNAME).append(',')
                .append(COLUMN_SPATIALCOLUMN).append(',')
                .append(COLUMN_DB_X_LL).append(',')
                .append(COLUMN_DB_Y_LL).append(',')
                .append(COLUMN_DB_X_UR).append(',')
                .append(COLUMN_DB_Y_UR).append(',')
                .append(COLUMN_VIEW_X_LL).append(',')
                .append(COLUMN_VIEW_Y_LL).append(',')
                .append(COLUMN_VIEW_X_UR).append(',')
                .append(COLUMN_VIEW_Y_UR).append(',')
                .append(COLUMN_COORDINATESYSTEM).append(',') 
                .append(COLUMN_SYMBOL).append(',')
                .append(COLUMN_XCOLUMNNAME).append(',')
                .append(COLUMN_YCOLUMNNAME).append(',')
                .append(COLUMN_RENDITIONTYPE).append(',')
                .append(COLUMN_RENDITIONCOLUMN).append(',')
                .append(COLUMN_RENDITIONTABLE).append(',')
                .append(COLUMN_NUMBER_ROWS).append(") VALUES(")
                .append(spatialType).append(',')
                .append('\'').append(escapeQuotes(entry.getTableName())).append("',")
                .append('\'').append(escapeQuotes(entry.getOwnerName())).append("',") 
                .append(strSpatialColumn).append(',')
                .append(strDB_X_LL).append(',')
                .append(strDB_Y_LL).append(',')
                .append(strDB_X_UR).append(',')
                .append(strDB_Y_UR).append(',')
                .append(strView_X_LL).append(',')
                .append(strView_Y_LL).append(',')
                .append(strView_X_UR).append(',')
                .append(strView_Y_UR).append(',')
                .append(strCoordinateSystem).append(',') 
                .append(strSymbol).append(',')
                .append(strXColumn).append(',')
                .append(strYColumn).append(',')
                .append(strRenditionType).append(',')
                .append(strRenditionColumn).append(",NULL,")
                .append(entry.getNumRows()).append(')')
                .toString();
                
            JDBCUtilities.executeUpdate(m_conn, sql);
        }
    }
    
    /**
     * Deletes catalog rows whose TABLENAME and OWNERNAME equal the given names exactly, with the
     * owner falling back to the connection user name as in getEntries. The affected row count is
     * discarded, so a missing row is not an error.
     */
    public void delete(DataSourceEntityDescription spatialTable) {
        String tableName = spatialTable.getEntityName();
        DataSourceNamespace namespace = spatialTable.getNamespace();
        String ownerName;
        
        try {
            ownerName = getOwner(namespace);
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }

        String sql = new StringBuilder()
        .append("DELETE  FROM ").append(getFullyQualifiedTableName()).append(" WHERE ")
        .append(COLUMN_TABLENAME).append("='").append(escapeQuotes(tableName)).append("'")
        .append(" AND ")
        .append(COLUMN_OWNERNAME).append("='").append(escapeQuotes(ownerName)).append("'")
        .toString();

    JDBCUtilities.executeUpdate(m_conn, sql);
    }
    
    /**
     * Doubles single quotes so the value can be embedded in a SQL string literal.
     */
    private static String escapeQuotes(String value) {
        // For example it's becomes it''s; a null value is returned as null.
        return StringUtils.replace(value, "'", "''");
    }
    
    /**
     * An absent namespace or an empty schema means the current database user is the owner;
     * otherwise the schema name is the owner.
     */
    private String getOwner(DataSourceNamespace namespace) throws SQLException {
        return namespace == null || StringUtils.isEmpty(namespace.getSchema()) ?
                m_conn.getMetaData().getUserName() :
                    namespace.getSchema();
    }
    
    /**
     * Prefers schema.table, then catalog.table when only a catalog is set, then the bare table
     * name; nothing is quoted, so names are sent as stored in m_entity.
     */
    private String getFullyQualifiedTableName() {
        String fullyQualifiedTableName;
        
        if (m_entity.getNamespace().getSchema() == null) {
            if (m_entity.getNamespace().getCatalog() != null) {
                fullyQualifiedTableName = m_entity.getNamespace().getCatalog() + '.' +
                    m_entity.getEntityName();
            } else {
                fullyQualifiedTableName = m_entity.getEntityName();
            }
        } else {
            fullyQualifiedTableName = m_entity.getNamespace().getSchema() + '.' +
                m_entity.getEntityName();
        }
        
        return fullyQualifiedTableName;
    }
    
    /**
     * Builds an Entry from the current row. It returns null after logging when any step throws,
     * such as a missing required value, a number that fails to parse, a coordinate system the
     * factory rejects or a constructor error. SPATIALTYPE is read as a decimal whose integer part
     * is the format ID and whose first decimal digit is the feature type ID.
     */
    private Entry getEntryFromResultSet(ResultSet rs) {
        Entry entry = null;

        try {
            double spatialType = Double.parseDouble(getRequiredValue(rs, COLUMN_SPATIALTYPE));

            // Example: 4.3 gives formatID 4 and featureTypeID 43 % 10 = 3; digits after the first
            // decimal are dropped, so 4.35 also gives 3.
            int formatID        = (int) spatialType;
            int featureTypeID   = ((int) (spatialType * 10)) % 10;
            
            SpatialFormat spatialFormat = SpatialFormat.valueOfFormatID(formatID);
            PredominantFeatureType featureType =
                PredominantFeatureType.valueOf(featureTypeID);

            String ownerName = getRequiredValue(rs, COLUMN_OWNERNAME);
            String tableName = getRequiredValue(rs, COLUMN_TABLENAME);
            String spatialColumn;
            // XY formats name X and Y columns instead, so SPATIALCOLUMN is optional for them and
            // the X and Y names become required; every other format needs SPATIALCOLUMN.
            if (SpatialFormat.isXY(spatialFormat)) {
                spatialColumn = getOptionalValue(rs, COLUMN_SPATIALCOLUMN);
            } else {
                spatialColumn = getRequiredValue(rs, COLUMN_SPATIALCOLUMN);                
            }
            
            String strCoordSys = getRequiredValue(rs, COLUMN_COORDINATESYSTEM);
            // Stored text may lack the keyword that update strips, so CoordSys and a space are put
            // back before parsing; the check ignores case.
            if (!strCoordSys.toLowerCase().startsWith("coordsys ")) {
                strCoordSys = "CoordSys " + strCoordSys;
            }

            SpatialInfo spatialInfo = new SpatialInfo(COORD_SYS_FACTORY.getCoordSysFromMapBasic(strCoordSys));
            
            String xColumn;
            String yColumn;
            if (SpatialFormat.isXY(spatialFormat)) {
                xColumn = getRequiredValue(rs, COLUMN_XCOLUMNNAME);
                yColumn = getRequiredValue(rs, COLUMN_YCOLUMNNAME);                
            } else {
                xColumn = null;
                yColumn = null;
            }

            String value = getOptionalValue(rs, COLUMN_VIEW_X_LL);
            // Each bound is null when absent or blank; a non-numeric value throws
            // NumberFormatException and the whole row is dropped.
            Double view_x_ll = StringUtils.isEmpty(value) ? null : Double.parseDouble(value);
            
            value = getOptionalValue(rs, COLUMN_VIEW_Y_LL);
            Double view_y_ll = StringUtils.isEmpty(value) ? null : Double.parseDouble(value);
            
            value = getOptionalValue(rs, COLUMN_VIEW_X_UR);
            Double view_x_ur = StringUtils.isEmpty(value) ? null : Double.parseDouble(value);
            
            value = getOptionalValue(rs, COLUMN_VIEW_Y_UR);
            Double view_y_ur = StringUtils.isEmpty(value) ? null : Double.parseDouble(value);
            
            value = getOptionalValue(rs, COLUMN_DB_X_LL);
            Double llx = StringUtils.isEmpty(value) ? null : Double.parseDouble(value);

            value = getOptionalValue(rs, COLUMN_DB_Y_LL);
            Double lly = StringUtils.isEmpty(value) ? null : Double.parseDouble(value);
            
            value = getOptionalValue(rs, COLUMN_DB_X_UR);
            Double urx = StringUtils.isEmpty(value) ? null : Double.parseDouble(value);
            
            value = getOptionalValue(rs, COLUMN_DB_Y_UR);
            Double ury = StringUtils.isEmpty(value) ? null : Double.parseDouble(value);
            
            value = getOptionalValue(rs, COLUMN_SYMBOL);
            // An empty SYMBOL, including the '' that update writes when there is no style, yields
            // no default style.
            IStyle defaultStyle = StringUtils.isEmpty(value) ? null : m_mbStyleHandler.fromExternalRepresentation(value);
            
            String renditionColumn = getOptionalValue(rs, COLUMN_RENDITIONCOLUMN);

            value = getOptionalValue(rs, COLUMN_NUMBER_ROWS);
            // Integer.parseInt rejects a decimal form such as 10.0, which also drops the row.
            Integer numRows = StringUtils.isEmpty(value) ? null : Integer.parseInt(value);
            
            // XY_MICODE keeps the SPATIALCOLUMN value, the column update fills from
            // getIndexColumn; XY passes null; other formats use the constructor taking the feature
            // type, and only they use featureType.
            if (spatialFormat == SpatialFormat.XY_MICODE) {
                entry = new Entry(spatialFormat, tableName, ownerName, xColumn,
                        yColumn, spatialColumn, spatialInfo);
            }
            else if (spatialFormat == SpatialFormat.XY) {
                entry = new Entry(spatialFormat, tableName, ownerName, xColumn,
                        yColumn, null, spatialInfo);
            }
            else {
                entry = new Entry(spatialFormat, featureType, tableName, ownerName,
                        spatialColumn, spatialInfo);
            }
            
            entry.setExtents(llx, lly, urx, ury);
            entry.setDefaultView(view_x_ll, view_y_ll, view_x_ur, view_y_ur);
            entry.setDefaultStyle(defaultStyle);
            
            // A rendition column sets the rendition type MAPBASIC, otherwise NONE; the
            // RENDITIONTYPE column itself is not read.
            entry.setRenditionColumn(renditionColumn == null ? StyleType.NONE :
                StyleType.MAPBASIC, renditionColumn);

            entry.setNumRows(numRows);
        
        } catch (Exception e) {
            // Logging and returning null lets callers skip a bad row instead of failing the whole
            // query.
            LOGGER.error(e);
        }
        
        return entry;
    }
}
