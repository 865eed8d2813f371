/*
 * Checks that a SQLite database and one of its tables look like a GeoPackage before use.
 * validateGeoPackage inspects gpkg_spatial_ref_sys for three required reference system rows, where
 * gaps only produce a warning. It then requires the gpkg_contents table, throwing
 * NotAGeoPackageFileException if it is absent. validateGeoPackageTable requires a gpkg_contents
 * row of data_type features for the named table. Each method opens and closes its own connection
 * from the data source.
 */
package com.zalberio.midev.dp.geopackage;

import com.zalberio.midev.dp.geopackage.exception.NotAGeoPackageFileException;
import com.zalberio.midev.dp.geopackage.exception.NotAGeoPackageTableException;
import com.zalberio.midev.dp.jdbc.IJDBCDataSource;
import com.zalberio.midev.dp.jdbc.IJDBCTableDefinition;
import com.zalberio.midev.dp.jdbc.JDBCNamedTableDefinition;
import com.zalberio.midev.dp.jdbc.core.JDBCUtilities;
import com.zalberio.midev.logging.Logger;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

final class GeoPackageValidator {

    private static final Logger LOG = Logger.getInstance(GeoPackageValidator.class);

    private GeoPackageValidator() {
    }

    static void validateGeoPackage(GeoPackageDataSource datasource) {
        try (Connection connection = datasource.obtainConnection()) {
            // Only the rows for srs_id -1, 0 and 4326 are fetched; each is matched below against
            // its expected organization.
            try (ResultSet resultSet =
                         JDBCUtilities.executeSelect(connection,
                         "SELECT srs_id, organization, definition FROM gpkg_spatial_ref_sys where srs_id in (-1,0,4326)",
                         null, false)) {

                boolean epsg = false;
                boolean nonde_1 = false;
                boolean nonde_0 = false;
                while (resultSet.next()) {
                    String organization = resultSet.getString("organization");
                    int srid = resultSet.getInt("srs_id");
                    String definition = resultSet.getString("definition");
                    // The EPSG row is accepted on organization and id alone, while the two NONE
                    // rows also need the definition undefined.
                    if ("EPSG".equalsIgnoreCase(organization) && srid == 4326) {
                        epsg = true;
                    } else if ("NONE".equalsIgnoreCase(organization) && srid == 0 && "undefined".equalsIgnoreCase(definition)) {
                        nonde_0 = true;
                    } else if ("NONE".equalsIgnoreCase(organization) && srid == -1 && "undefined".equalsIgnoreCase(definition)) {
                        nonde_1 = true;
                    }
                }
                // Any one of the three rows missing is enough to warn; validation continues either
                // way.
                if (!epsg || !nonde_1 || !nonde_0) {
                    LOG.warn("GeoPackage validation for 'epsg:4326, NONE:-1, NONE:0' failed.");
                }
            } catch (Exception ex) {
                // Any exception from this check is logged and swallowed so the gpkg_contents check
                // below still runs.
                LOG.warn("GeoPackage validation for 'epsg:4326, NONE:-1, NONE:0' failed.", ex);
            }
            try (ResultSet resultSet = connection.getMetaData().getTables(null, null, "gpkg_contents", null)) {
                // No matching row from the JDBC table metadata means the file is rejected.
                if (!resultSet.next()) {
                    throw new NotAGeoPackageFileException(datasource.getDefinition().getFileName(), "No gpkg_contents table found.");
                }
            }
        } catch (SQLException sqlException) {
            // SQL errors from opening or closing the connection, or from the metadata lookup, are
            // rethrown unchecked.
            throw new RuntimeException(sqlException);
        }
    }

    static void validateGeoPackageTable(IJDBCDataSource datasource, IJDBCTableDefinition jdbcTableDefinition) {
        // The cast requires a named table definition; any other IJDBCTableDefinition fails here.
        JDBCNamedTableDefinition tableDefinition = (JDBCNamedTableDefinition) jdbcTableDefinition;
        String tableName = tableDefinition.getEntityDescription().getEntityName();
        try (Connection connection = datasource.obtainConnection()) {
            try (ResultSet resultSet =
                         JDBCUtilities.executeSelect(connection,
                                 "SELECT data_type FROM gpkg_contents WHERE table_name='" + tableName.replace("'", "''") + "'",
                                 null, false)) {
                if (!resultSet.next()) {
                    throw new NotAGeoPackageTableException(tableName, "Missing entry in gpkg_contents for table: " + tableName);
                } else {
                    String dataType = resultSet.getString("data_type");
                    String expectedDataType = "features";
                    // The comparison ignores case, and a null data_type also fails; a tiles entry,
                    // for instance, is rejected.
                    if (!expectedDataType.equalsIgnoreCase(dataType)) {
                        throw new NotAGeoPackageTableException(tableName, "Incorrect data_type in gpkg_contents, expected '" + expectedDataType + "' but found '" + dataType + "'");
                    }
                }
            }
        } catch (SQLException sqlException) {
            // Unlike validateGeoPackage, SQL errors here are only logged, so the table passes
            // validation.
            LOG.warn("GeoPackage validation check failed for table: " + tableName, sqlException);
        }
    }

}
