/*
 * Reads a table's bounding box from the GeoPackage gpkg_contents metadata table instead of
 * scanning geometries. getExtents selects the row whose table_name matches, builds an Envelope in
 * the caller's SpatialInfo, and always closes the result set while leaving the connection open for
 * the caller. A single shared instance comes from getInstance.
 */
package com.zalberio.midev.dp.geopackage;

import com.zalberio.midev.dp.geopackage.exception.GeoPackageDataAccessException;
import com.zalberio.midev.dp.jdbc.IExtentsProvider;
import com.zalberio.midev.dp.jdbc.core.JDBCUtilities;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.SpatialInfo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.dbutils.DbUtils;

final class GeoPackageExtentsProvider implements IExtentsProvider {
    private static final GeoPackageExtentsProvider INSTANCE = new GeoPackageExtentsProvider();

    private GeoPackageExtentsProvider() {
    }

    @Override
    public Envelope getExtents(final String schema, final String tableName, final String columnName, final SpatialInfo spatialinfo, final Connection connection) {
        // Escape single quotes so the table name stays inside the string literal
        final String query = "SELECT min_x, min_y, max_x, max_y FROM gpkg_contents WHERE table_name='"
                + String.valueOf(tableName).replace("'", "''") + "'";

        ResultSet resultSet = JDBCUtilities.executeSelect(connection, query, null, false);
        try {
            // A table with no gpkg_contents row yields null rather than an envelope.
            if (!resultSet.next()) {
                return null;
            }
            // getDouble returns 0.0 for SQL NULL, so a row with unset extents gives zero
            // coordinates.
            final double extent_min_x = resultSet.getDouble("min_x");
            final double extent_min_y = resultSet.getDouble("min_y");
            final double extent_max_x = resultSet.getDouble("max_x");
            final double extent_max_y = resultSet.getDouble("max_y");
            return new Envelope(extent_min_x, extent_min_y, extent_max_x, extent_max_y, spatialinfo);
        } catch (SQLException ex) {
            throw new GeoPackageDataAccessException(ex.getLocalizedMessage(), ex);
        } finally {
            // Runs on every path, including the early null return and the rethrown SQLException.
            DbUtils.closeQuietly(resultSet);
        }
    }

    static GeoPackageExtentsProvider getInstance() {
        return INSTANCE;
    }

}
