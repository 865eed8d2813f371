package com.zalberio.midev.dp.geopackage;

import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.dp.geopackage.exception.GeoPackageDataAccessException;
import com.zalberio.midev.dp.jdbc.IJDBCMetadataUpdater;
import com.zalberio.midev.dp.jdbc.core.JDBCUtilities;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.SpatialInfo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;

/**
 * Update the metadata in gpkg_contents table
 *
 */
final class GeoPackageMetadataUpdater implements IJDBCMetadataUpdater {

    @Override
    public void update(Connection connection, DataSourceEntityDescription entity, Envelope extents) {
        // The stored extents are read using the spatial info of the incoming extents.
        SpatialInfo spatialInfo = extents.getSpatialInfo();

        String tableName = entity.getEntityName();
        Envelope envelope = getTableEnvelope(connection, tableName, spatialInfo);
        // The stored envelope, if any, is widened by the new extents, so recorded bounds grow and never
        // shrink here.
        if (envelope == null) {
            envelope = extents;
        } else {
            envelope.extend(extents);
        }

        //since extend may have been performed, need to update the gpkg_contents table.
        String query = "update gpkg_contents set min_x = " + envelope.getLLX() + ",min_y = " + envelope.getLLY()
                + ",max_x = " + envelope.getURX() + ",max_y = " + envelope.getURY()
                + ",last_change = strftime('%Y-%m-%dT%H:%M:%fZ', 'now')"
                + " where "
                + "table_name = '" + tableName.replace("'", "''") + "'";
        // last_change is set by SQLite strftime in ISO-8601 UTC with fractional seconds.
        JDBCUtilities.executeUpdate(connection, query);
    }

    private Envelope getTableEnvelope(Connection connection, String tableName, SpatialInfo spatialInfo) {
        // MessageFormat treats a single quote as escape, so '' yields one literal quote around the
        // name.
        final String queryPattern = "select * from gpkg_contents where table_name=''{0}''"; //need to wrap name in two sets of quotes
        final String query = MessageFormat.format(queryPattern, tableName.replace("'", "''"));

        try (final ResultSet result = JDBCUtilities.executeSelect(connection, query, null, false)) {
            // Only the first matching row is used; SQL NULL bounds mean no stored envelope.
            if (result.next()) {
                if (result.getObject("min_x") == null || result.getObject("min_y") == null
                        || result.getObject("max_x") == null || result.getObject("max_y") == null) {
                    return null;
                }
                final Double minX = result.getDouble("min_x");
                final Double minY = result.getDouble("min_y");
                final Double maxX = result.getDouble("max_x");
                final Double maxY = result.getDouble("max_y");

                return new Envelope(minX, minY, maxX, maxY, spatialInfo);
            }
        } catch (SQLException e) {
            throw new GeoPackageDataAccessException("Error accessing table metadata from gpkg_contents table", e);
        }
        // Reached when no gpkg_contents row exists for the table.
        throw new GeoPackageDataAccessException("Table metadata not found from gpkg_contents table");
    }
}
