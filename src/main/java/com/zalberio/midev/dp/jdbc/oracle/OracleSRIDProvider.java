/*
 * Resolves an EPSG code to an Oracle SRID by running SDO_CS.MAP_EPSG_SRID_TO_ORACLE against DUAL,
 * and caches each answer per instance in a concurrent map. Once a code has a cached value, later
 * calls return it without querying again.
 */
package com.zalberio.midev.dp.jdbc.oracle;

import com.zalberio.midev.dp.jdbc.core.JDBCUtilities;
import com.zalberio.midev.logging.Logger;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.dbutils.DbUtils;

/**
 * This class maps EPSG codes to Oracle SRIDs.
 *
 */
final class OracleSRIDProvider implements ISRIDProvider {

    private static final Logger LOG = Logger.getInstance(OracleSRIDProvider.class);
    private final Map<Integer, Integer> m_cache = new ConcurrentHashMap<>();

    @Override
    public int getSRID(Connection connection, int epsgCode) {
        
        if (m_cache.containsKey(epsgCode)) {
            return m_cache.get(epsgCode);
        }

        // -1 is the result when the query returns no row or fails; the validator treats a
        // non-positive value as no mapping.
        int srid = -1;
        String query = "SELECT SDO_CS.MAP_EPSG_SRID_TO_ORACLE(" + epsgCode + ") FROM DUAL";
        ResultSet resultSet = null;
        try {
            resultSet = JDBCUtilities.executeSelect(connection, query, null, false);
            if (resultSet.next()) {
                srid = JDBCUtilities.getInt(resultSet, 1);
            }
            m_cache.put(epsgCode, srid);
        } catch(Exception ex) {
            // Caching -1 on failure means a failed lookup is not retried by this instance.
            m_cache.put(epsgCode, srid);
            LOG.error(ex);
        } finally {
            DbUtils.closeQuietly(resultSet);
        }
        
        return srid;
    }
}
