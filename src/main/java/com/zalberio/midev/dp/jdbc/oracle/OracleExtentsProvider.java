/*
 * Computes the bounding envelope of an Oracle Spatial geometry column, trying cheaper queries
 * before a costly one. SDO_TUNE.EXTENT_OF runs first on the schema-qualified name. On failure, it
 * is retried with the bare name, but only for views when the product version is above 11. If no
 * envelope results, SDO_AGGR_MBR aggregates over the quoted column. Each query's first value is
 * decoded by SDOGeometryHandler with the configured SRID, and the decoded geometry's envelope is
 * returned.
 */
package com.zalberio.midev.dp.jdbc.oracle;

import com.zalberio.midev.data.DataAccessException;
import com.zalberio.midev.dp.jdbc.IExtentsProvider;
import com.zalberio.midev.dp.jdbc.core.ISyntaxSupport;
import com.zalberio.midev.dp.jdbc.core.JDBCUtilities;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.logging.Logger;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.sql.STRUCT;

final class OracleExtentsProvider implements IExtentsProvider
{
    private final Logger m_log;

    private final ISyntaxSupport m_syntaxSupport;

    private final int m_productVersion;

    /**
     * Passed to a new SDOGeometryHandler for every decoded result.
     */
    private final int m_srid;

    OracleExtentsProvider(ISyntaxSupport syntaxSupport, int productVersion, Logger log, int srid)
    {
        m_log = log;
        m_syntaxSupport = syntaxSupport;
        m_productVersion = productVersion;
        m_srid = srid;
    }

    @Override
    public Envelope getExtents(String schema, String tableName, String columnName, SpatialInfo spatialInfo, Connection connection)
    {
        // Try the spatial tuning extent query first
        String sql = "SELECT SDO_TUNE.EXTENT_OF('" + escapeLiteral(schema) + '.' + escapeLiteral(tableName) + "', '"
                + escapeLiteral(columnName) + "') FROM DUAL";
        Envelope envelope = null;
        try {
            envelope = getExtents(sql, columnName, spatialInfo, m_srid, connection);
        }
        catch(Exception ex) {
            // A failure of the first query is logged at debug level only, so control can go on to
            // the retry and fallback.
            m_log.debug(ex.getMessage(), ex);

            if (m_productVersion > 11 && OracleUtilities.isView(schema, tableName, connection)) {
                // For views on Oracle versions 12 and above, retry with the unqualified table name
                sql = "SELECT SDO_TUNE.EXTENT_OF('" + escapeLiteral(tableName) + "', '" + escapeLiteral(columnName) + "') FROM DUAL";
                try {
                    envelope = getExtents(sql, columnName, spatialInfo, m_srid, connection);
                }
                catch(Exception exEx) {
                    // We tried, capture error in non-INFO logging level
                    m_log.debug(exEx.getMessage(), exEx);
                }
            }
        }
        // Also reached when a query succeeds but returns no row or a null geometry, not only when
        // it fails.
        if (envelope == null) {
            // If neither approach has been successful (or the computed envelope is null), try a more expensive aggregation based
            // approach
            sql = "SELECT SDO_AGGR_MBR(" + m_syntaxSupport.quoteIdentifier(columnName) + ") from " +
                    m_syntaxSupport.quoteIdentifier(schema) +
                    '.' +
                    m_syntaxSupport.quoteIdentifier(tableName);
            try {
                // Only SQLException from this last attempt is converted to DataAccessException;
                // earlier failures never reach the caller.
                envelope = getExtents(sql, columnName, spatialInfo, m_srid, connection);
            }
            catch(SQLException ex) {
                // If the computation simply can't be done, report an error
                throw new DataAccessException(ex.getMessage());
            }
        }
        return envelope;
    }

    // Doubles single quotes so the value can be embedded in an SQL string literal
    private static String escapeLiteral(String value)
    {
        // For example, O'Neil becomes O''Neil, and null stays null.
        return value == null ? null : value.replace("'", "''");
    }

    private Envelope getExtents(String sql, String columnName, SpatialInfo spatialInfo, int srid, Connection connection)
        throws SQLException

    {
        // Runs the statement with no bound parameters and reads only the first row; the result set
        // is closed when the block exits.
        try (ResultSet resultSet = JDBCUtilities.executeSelect(connection, sql, null, false)) {
            if (resultSet.next()) {
                // A null column value gives a null envelope, which lets the caller fall through to
                // the next query.
                STRUCT sdo_geom = (STRUCT)resultSet.getObject(1);
                if (sdo_geom == null) {
                    return null;
                }
                // A fresh AllType receives the decoded geometry. Its envelope is taken as the
                // extents.
                IAttributeValue attributeValue = new AllType();
                IAttributeDefinition attributeDefinition =
                    AttributeDefinitionFactory.createFeatureGeometryAttributeDefinition(columnName, spatialInfo);
                new SDOGeometryHandler(srid).fromExternalRepresentation(sdo_geom, attributeValue, attributeDefinition);
                return attributeValue.getFeatureGeometry().getEnvelope();
            }
            else {
                return null;
            }
        }
    }

}
