/*
 * Static helpers shared by the GeoPackage classes, for deciding whether a query needs pagination
 * and for locating the R-tree index table of a geometry column.
 */
package com.zalberio.midev.dp.geopackage;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.dp.jdbc.core.JDBCUtilities;

import java.sql.Connection;
import java.util.Map;

final class GeoPackageUtilities {

    final static Long DEFAULT_LIMIT_FOR_OFFSET = -1L;
    private GeoPackageUtilities() {
    }

    /**
     * Presence alone counts: a PAGEABLE key makes the query pageable whatever its value.
     */
    static boolean isPaginationQuery(Integer limit, Integer offset, Map<CursorProperties, Object> cursorProperties) {
        return limit != null
                || offset != null
                || (cursorProperties != null && cursorProperties.containsKey(CursorProperties.PAGEABLE));
    }

    static String getRTreeTableName(String tableName, String geometryColumn) {
        // For table roads and column geom this gives rtree_roads_geom.
        return "rtree_" + tableName + '_' + geometryColumn;
    }

    static boolean hasRTreeIndex(Connection connection, String tableName, String geometryColumn) {
        String rtreeTableName = getRTreeTableName(tableName, geometryColumn);
        DataSourceEntityDescription desc = new DataSourceEntityDescription(null, rtreeTableName, "TABLE");
        // True when a TABLE with the derived name exists.
        return JDBCUtilities.tableExists(connection, desc);
    }
}
