/*
 * Computes the bounding envelope of one geometry column by running a single aggregate query on a
 * connection supplied by the caller. It returns null when the query yields no row or when the
 * minimum X is SQL NULL. The column, schema and table names are escaped and double-quoted into the
 * query text.
 */
package com.zalberio.midev.dp.jdbc.sqlserver;

import com.zalberio.midev.dp.jdbc.IExtentsProvider;
import com.zalberio.midev.dp.jdbc.core.JDBCUtilities;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.SpatialInfo;

import java.sql.Connection;
import java.sql.ResultSet;

import org.apache.commons.dbutils.DbUtils;

final class SqlServerExtentsProvider implements IExtentsProvider
{
    @Override
    public Envelope getExtents(String schema, String tableName, String columnName, SpatialInfo spatialInfo, Connection connection)
    {
        ResultSet resultSet = null;
        Envelope result = null;
        
        try
        {
            // The envelope aggregate's corner points 1 and 3 give the min and max coordinates; an
            // empty table or a column holding only NULLs yields SQL NULLs, and so no envelope.
            resultSet = JDBCUtilities.executeSelect(connection, getBoundsQuery(columnName, schema, tableName), null, false);
            // The labels are lower-case while the query aliases are upper-case; JDBC column label
            // lookup ignores case. Only minx is null-checked, because all four values come from
            // the same aggregate.
            if(resultSet.next() && resultSet.getObject("minx") != null)
            {
                result = new Envelope
                        (
                                resultSet.getDouble("minx"),
                                resultSet.getDouble("miny"),
                                resultSet.getDouble("maxx"),
                                resultSet.getDouble("maxy"), spatialInfo
                        );
            }
        }
        catch (Exception ex)
        {
            // Any failure, from executing the query or reading the results, is rethrown as a SQL
            // Server data-access exception with its cause.
            throw new SQLServerDataAccessException(ex.getMessage(), ex);
        }
        finally
        {
            // Only the result set is closed here; the connection belongs to the caller.
            DbUtils.closeQuietly(resultSet);
        }
        return result;
    }

    
    private static String getBoundsQuery(String columnName, String schema, String tableName)
    {
        // Each identifier is escaped and then wrapped in double quotes, so a column named a"b
        // appears in the query as "a""b".
        return "SELECT ENVELOPE.STPointN(1).STX AS MINX, ENVELOPE.STPointN(1).STY AS MINY, " +
                "ENVELOPE.STPointN(3).STX AS MAXX, ENVELOPE.STPointN(3).STY AS MAXY " +
                "FROM (SELECT geometry::EnvelopeAggregate(\"" +  quoteIdentifier(columnName) + "\") As ENVELOPE FROM \"" + quoteIdentifier(schema) + "\".\"" + quoteIdentifier(tableName) + "\") ENVELOPE";
    }

    /**
     * Escapes double quotes inside an identifier so it can be placed between double quotes.
     */
    private static String quoteIdentifier(String identifier)
    {
        return identifier == null ? null : identifier.replace("\"", "\"\"");
    }
}
