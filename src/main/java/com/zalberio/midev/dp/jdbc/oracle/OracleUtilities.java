/*
 * Oracle-specific helpers for the JDBC data provider. They resolve an SRID from a geometry
 * attribute's "TABLE_SRID" metadata or from its coordinate system, map an Oracle SRID back to a
 * CoordSys, pick the catalog for a namespace, check ALL_VIEWS for a view and answer aggregating
 * searches that ask for an MBR. searchMBR either builds one rectangle feature from the table's
 * known envelope or, through localMBRCursor, runs a plain filter search whose rows are aggregated
 * locally. Either cursor is then wrapped in offset, limit and pagination cursors, in that order.
 * The class holds no mutable state; its constants describe the MDSYS namespace and the
 * USER_SDO_GEOM_METADATA table.
 */
package com.zalberio.midev.dp.jdbc.oracle;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.factory.CoordSysOracleFactory;
import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.data.DataSourceNamespace;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.PageInfo;
import com.zalberio.midev.data.engine.AggregatingFilterSearchCursor;
import com.zalberio.midev.data.engine.UnsupportedScaleException;
import com.zalberio.midev.dp.jdbc.IJDBCTableMetadata;
import com.zalberio.midev.dp.jdbc.JDBCTable;
import com.zalberio.midev.dp.jdbc.core.JDBCUtilities;
import com.zalberio.midev.dp.jdbc.utils.JdbcDataAccessUtilities;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.feature.util.FeatureUtilities;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.impl.Rectangle;
import com.zalberio.midev.language.aggregation.AggregatingOperation;
import com.zalberio.midev.language.aggregation.AggregatingQueryAttribute;
import com.zalberio.midev.language.aggregation.AggregatingSearch;
import com.zalberio.midev.language.aggregation.AggregatingSelectList;
import com.zalberio.midev.language.aggregation.AggregationLanguage;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.language.filter.QueryAttribute;
import com.zalberio.midev.language.filter.SelectList;
import com.zalberio.midev.metadata.Metadata;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.Code;
import com.zalberio.midev.util.LimitCursor;
import com.zalberio.midev.util.OffsetCursor;
import com.zalberio.midev.util.OrderByDirection;
import com.zalberio.midev.util.PaginationCursor;
import com.zalberio.midev.util.SingleFeatureCursor;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Utility methods for Oracle specific operations.
 */
public final class OracleUtilities
{
    public static final String ENTITY_TYPE_TABLE = "TABLE";

    /**
     * Namespace that getCatalog(entity, connection) uses when the entity is null.
     */
    public static final DataSourceNamespace MDSYS_NAMESPACE =
        new DataSourceNamespace("MDSYS");

    public static final DataSourceEntityDescription USER_SDO_GEOM_METADATA =
        new DataSourceEntityDescription(MDSYS_NAMESPACE, "USER_SDO_GEOM_METADATA", ENTITY_TYPE_TABLE);
    
    static final int ORA_08181 = 8181;

    /** the only constructor is private */
    private OracleUtilities()
    {
    }

    /**
     * Retrieves the SRID for a SpatialInfo
     * @param spatialInfo the spatialinfo to lookup
     * @return the SRID typically as a string, or null if the SRID cannot be determined
     */
    public static String getSRID(SpatialInfo spatialInfo)
    {
        // spatialInfo is dereferenced directly, so it must not be null.
        CoordSys coordsys = spatialInfo.getCoordSys();
        // The factory gives null when the coordinate system has no Oracle code, and this method
        // then returns null.
        Code srid_code = CoordSysOracleFactory.getSRIDCode(coordsys);
        return (srid_code != null) ? srid_code.getCode() : null;
    }
    
    /**
     * Retrieves the relational SRID property for the specified attribute definition, or if none,
     * extracts it from the spatial info.
     * @param spatialInfo the spatial info used when the attribute definition has no table SRID
     * @param geomAttDefinition the geometry attribute definition, may be null
     * @return the SRID as a string, or null if it cannot be determined
     */
    public static String getSRID(SpatialInfo spatialInfo, IGeometryAttributeDefinition geomAttDefinition){
    	if(geomAttDefinition != null){
    		// Only the "TABLE_SRID" entry of the attribute's data-source metadata is consulted.
    		Metadata sridMetadata = geomAttDefinition.getDataSourceAttributeMetadata().get("TABLE_SRID");
        	// If the entry exists but its value is empty, the result is null and the coordinate
        	// system is not tried; only a missing entry falls through to getSRID(spatialInfo).
        	if(sridMetadata != null){
        		//The table has a table_srid
        		return StringUtils.isNotEmpty(sridMetadata.getValue()) ? sridMetadata.getValue() : null;
        	}
    	}   
    	
    	//Use coordsys
    	return getSRID( spatialInfo);
    }

    /**
     * Find or create a CoordSys, given an SRID code
     * @param tableSrid the Oracle SRID
     * @return the new or found CoordSys
     */
    public static CoordSys findCoordSys(int tableSrid)
    {
        // The Oracle coordinate system factory is tried first, and findSRS is the fallback;
        // whatever the fallback returns is passed through unchanged.
        CoordSys coordSys = CoordSysOracleFactory.getOracleCoordSysFactory().getCoordSys(tableSrid);
        if (coordSys == null) {
            coordSys = JdbcDataAccessUtilities.findSRS( tableSrid);
        }
        return coordSys;
    }

    public static String getCatalog(DataSourceEntityDescription entity, Connection connection) throws SQLException
    {
        // A null entity resolves against the MDSYS namespace.
        if (entity == null) {
            return getCatalog(MDSYS_NAMESPACE, connection);
        }
        return getCatalog(entity.getNamespace(), connection);
    }

    public static String getCatalog(DataSourceNamespace namespace, Connection connection) throws SQLException
    {
        ArgumentValidator.assertNotNullReference("namespace", namespace);
        ArgumentValidator.assertNotNullReference("connection", connection);
        if (namespace == null) {
            // fall back to mdsys catalog
            return MDSYS_NAMESPACE.getCatalog();
        } else {
            // A catalog set on the namespace wins; otherwise the connection's current catalog is
            // used.
            String catalog = namespace.getCatalog();
            return (catalog == null) ? connection.getCatalog() : catalog;
        }
    }

    static boolean isView(String schema, String tablename, Connection connection)
    {
        // quotes are doubled so the names stay inside the SQL string literals
        String sql = "SELECT * FROM ALL_VIEWS WHERE OWNER='" + StringUtils.replace(schema, "'", "''")
                                      + "' and VIEW_NAME='" + StringUtils.replace(tablename, "'", "''") + "'";
        ResultSet resultSet = JDBCUtilities.executeSelect(connection, sql, null, false);
        try {
            // True when at least one ALL_VIEWS row matches the exact owner and view name, so the
            // case must match how Oracle stores the names.
            return resultSet.next();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            // The result set is closed whether next() succeeded or threw.
            DbUtils.closeQuietly(resultSet);
        }
    }

    static boolean hasOnlyMBR(AggregatingSearch search)
    {
        // For example, a select list of only MBR(geom) gives true, while MBR(geom) with COUNT(id)
        // gives false.
        return hasMBR(search) && search.getSelectList().size() == 1;
    }

    static boolean hasMBR(AggregatingSearch search)
    {
        AggregatingSelectList aggregatingSelectList = search.getSelectList();
        // Returns as soon as the first MBR operation is found.
        for (AggregatingQueryAttribute aggregatingQueryAttribute : aggregatingSelectList) {
            if (aggregatingQueryAttribute.getAggregatingOperation() == AggregatingOperation.MBR) {
                return true;
            }
        }
        return false;
    }

    static ICursor searchMBR(JDBCTable jdbcTable, AggregatingSearch aggregateSearch, Map<CursorProperties, Object> cursorProperties)
    {
        // If we know all records envelope, we can avoid the original table search;
        // otherwise the MBR is computed locally from a table search
        ICursor cursor = null;
        // With a group-by, one MBR per group is needed, so the table envelope cannot be used and
        // rows are aggregated locally with group ordering.
        if (AggregationLanguage.hasGroupBy(aggregateSearch.getSelectList())) {
            cursor = localMBRCursor(jdbcTable, aggregateSearch, true);
        } else if (aggregateSearch.getFilter() == null) {
            // With no filter and no group-by, the MBR covers all records, so the envelope kept in
            // the table metadata for the default geometry attribute can answer it.
            IJDBCTableMetadata jdbcTableMetadata = jdbcTable.getMetadata();
            IGeometryAttributeDefinition geometryAttributeDefinition = FeatureUtilities.getDefaultGeometryAttributeDefinition(jdbcTableMetadata.getAttributeDefinitions());
            Envelope envelope = jdbcTableMetadata.getEnvelope(geometryAttributeDefinition.getName());
            // A null envelope means none is known, so the MBR is computed from a full table search
            // instead.
            if (envelope != null) {
                FeatureMetadata featureMetadata = new FeatureMetadata(new IAttributeDefinition[]{geometryAttributeDefinition});
                IFeature feature = new Feature(featureMetadata);
                // The result is one feature whose only attribute is the envelope as a rectangle
                // built from its lower-left and upper-right corners.
                feature.setFeatureGeometry(0, new Rectangle(envelope.getSpatialInfo(), envelope.getLowerLeft(), envelope.getUpperRight()));
                cursor =  new SingleFeatureCursor(feature);
            } else {
                cursor = localMBRCursor(jdbcTable, aggregateSearch, false);
            }
        }

        // The cursor stays null when the search has a filter but no group-by, and that null is
        // returned without wrappers.
        if (cursor != null) {
            // Offset wraps before limit, so offset 1 with limit 1 yields the second aggregated
            // row.
            if (aggregateSearch.getOffset() != null){
                cursor = new OffsetCursor(cursor, aggregateSearch.getOffset());
            }
            if (aggregateSearch.getLimit() != null) {
                cursor = new LimitCursor(cursor, aggregateSearch.getLimit());
            }
            // Pagination wraps last and so pages over the rows left after offset and limit.
            if (cursorProperties != null) {
                PageInfo pageInfo = PageInfo.getPageInfo(cursorProperties);
                if(pageInfo != null){
                    cursor = new PaginationCursor(cursor, pageInfo);
                }
            }
        }
        return cursor;
    }

    static ICursor localMBRCursor(JDBCTable jdbcTable, AggregatingSearch aggregateSearch, boolean hasGroupBy)
    {
        // Scaled MBR requests are rejected before any query is issued.
        if (aggregateSearch.getScale() != null) {
            throw new UnsupportedScaleException("Unsupported scale with MBR");
        }
        AggregatingSelectList aggSelectList = aggregateSearch.getSelectList();
        // build a "unique" selection list, in order to remove repeated operation attributes
        Set<QueryAttribute> remoteProjectionList = new LinkedHashSet<QueryAttribute>(aggSelectList.size());
        for (QueryAttribute queryAttribute : aggSelectList) {
            // Only the attribute name goes to the remote search; the aggregation itself is applied
            // later by AggregatingFilterSearchCursor.
            remoteProjectionList.add(new QueryAttribute(queryAttribute.getAttributeName()));
        }
        String orderBy = aggregateSearch.getOrderByAttributeName();
        OrderByDirection orderByDirection = aggregateSearch.getOrderByDirection();
        // When grouping without an explicit order, the remote rows are sorted ascending by the
        // first group-by attribute; hasGroupBy being true means that list is not empty.
        if (hasGroupBy && orderBy == null) {
            List<QueryAttribute> groupByAttributes = AggregationLanguage.groupByAttributes(aggSelectList);
            orderBy = groupByAttributes.get(0).getAttributeName();
            orderByDirection = OrderByDirection.ASCENDING;
        }
        SelectList selectList = new SelectList(new ArrayList<QueryAttribute>(remoteProjectionList));
        // Offset and limit are left null here because searchMBR applies them to the aggregated
        // rows, not to the raw table rows.
        FilterSearch remoteSearch = new FilterSearch(selectList, aggregateSearch.getFilter(), orderBy, orderByDirection, null, null);
        ICursor remoteCursor = jdbcTable.search(remoteSearch);
        // The aggregating cursor reads the remote rows and computes the requested operations,
        // including the MBR, from them.
        return new AggregatingFilterSearchCursor(jdbcTable, remoteCursor, aggregateSearch);
    }
}
