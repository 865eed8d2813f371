package com.zalberio.midev.dp.jdbc.sqlserver;

import com.zalberio.midev.dp.common.ColumnHint;
import com.zalberio.midev.dp.jdbc.IColumnHintsProvider;
import com.zalberio.midev.dp.jdbc.IJDBCTableDefinition;
import com.zalberio.midev.dp.jdbc.JDBCNamedQueryTableDefinition;
import com.zalberio.midev.dp.jdbc.core.JDBCUtilities;
import com.zalberio.midev.dp.jdbc.utils.JdbcDataAccessUtilities;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.metadata.Metadata;

import org.apache.commons.dbutils.DbUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;

/**
 * Supplies column hints for a SQL Server named query, adding the product version to the geometry
 * hint's metadata and computing its extents when missing.
 */
final class SQLServerJDBCQueryColumnHintsProvider implements IColumnHintsProvider {

	private final String m_productVersion;

	public SQLServerJDBCQueryColumnHintsProvider(final String productVersion) {
		m_productVersion = productVersion;
	}

	@Override
	public List<ColumnHint> create(Connection connection, IJDBCTableDefinition tableDefinition) {
		if (!(tableDefinition instanceof JDBCNamedQueryTableDefinition)) {
			throw new IllegalStateException();
		}
		final JDBCNamedQueryTableDefinition queryTableDefinition = (JDBCNamedQueryTableDefinition) tableDefinition;

		// The always-false predicate makes the server return no rows while still describing the
		// query's columns, so the hints come from result set metadata alone.
		final String query = "SELECT * from(" + queryTableDefinition.getQuery() + ") T where 1 = 2";
		ResultSet rs = JDBCUtilities.executeSelect(connection, query);
		List<ColumnHint> columnHints;
		try {
			columnHints = JDBCUtilities.createColumnHints(rs);
		} finally {
			DbUtils.closeQuietly(rs);
		}

		// Merge with hints that were supplied on the definition.
		JdbcDataAccessUtilities.merge(columnHints, queryTableDefinition.getColumnHints());
		// Extents are resolved after the merge so that extents supplied on the definition win and
		// the bounds query is skipped.
		updateColumnHintsWithExtents(queryTableDefinition.getQuery(), columnHints, connection);
		return columnHints;
	}

	/**
	 * Get the geometry column hint from the {@link ColumnHint}s and obtain the extents value for the geometry column.
	 * @param query
	 * @param columnHints
	 * @param connection
	 */
	private void updateColumnHintsWithExtents(final String query, final List<ColumnHint> columnHints, final Connection connection) {
		// Get the geometry column hint from the column hints list
		ColumnHint geomColumnHint = columnHints.stream().filter(columnHint -> columnHint.getAttributeType() == AttributeType.FEATURE_GEOMETRY).findAny().orElse(null);
		if (geomColumnHint == null) {
			// Table has no geometry column, skip.
			return;
		}

		// Get the geometry column type from the metadata column hint.
		final Metadata columnMeta = geomColumnHint.getMetadata();
		String columnType = "geometry";
		// With no recorded data type the column is treated as geometry, so extents are still
		// computed.
		if (columnMeta != null && columnMeta.get("columnDataType") != null) {
			columnType = columnMeta.get("columnDataType").getValue();
		}
		// Record SQL Server product version
		geomColumnHint.getMetadata().put("SQLServerProductVersion", m_productVersion);

		// Only planar geometry columns get computed extents; geography columns and hints that
		// already carry extents are left alone.
		if (geomColumnHint.getExtents() == null && "geometry".equalsIgnoreCase(columnType)) {
			// Work out the table geometry column's bounds
			geomColumnHint.setExtents(getExtents(query, geomColumnHint.getName(), geomColumnHint.getSpatialInfo(), connection));
		}
	}

	/**
	 * Given a query and the name of a geometry column, work out the aggregate envelope for the geometry column.
	 * 
	 * @param query
	 *            the query
	 * @param columnName
	 *            the geometry column name
	 * @param spatialInfo
	 *            the spatial info for the resulting envelope
	 * @param connection
	 *            the connection to use
	 * @return an Envelope, or null if the bounds query returns no rows or no bounds (no geometry)
	 */
	private static Envelope getExtents(final String query, final String columnName, final SpatialInfo spatialInfo, final Connection connection) {
		final String boundsQuery = getBoundsQuery(columnName, query);
		try (final ResultSet resultSet = JDBCUtilities.executeSelect(connection, boundsQuery, null, false)) {
			// Only the first row is read; an aggregate over the query yields a single row.
			while (resultSet.next() && resultSet.getObject(1) != null) {
				return new Envelope(resultSet.getDouble(1), resultSet.getDouble(2), resultSet.getDouble(3), resultSet.getDouble(4), spatialInfo);
			}
		} catch (final Exception ex) {
			// Any failure, including SQL errors from a malformed query, surfaces as a
			// SQLServerDataAccessException that keeps the cause.
			throw new SQLServerDataAccessException(ex.getMessage(), ex);
		}
		// Reached when the bounds query returns no rows, or NULL bounds for a query with no
		// geometry.
		return null;
	}

	/**
	 * Obtain the required SQL to use to obtain the bounds of the field with the
	 * supplied name for the supplied query.
	 *
	 * @param columnName Name of the column to get the bounds for.
	 * @param query      The query.
	 * @return SQL string.
	 */
	private static String getBoundsQuery(final String columnName, final String query) {
		// Double any embedded quotes so the column name stays a single quoted identifier
		final String quotedColumnName = columnName == null ? null : columnName.replace("\"", "\"\"");
		// EnvelopeAggregate returns a rectangle whose first point is the minimum corner and third
		// point the maximum corner, so points 1 and 3 give MINX, MINY, MAXX, MAXY.
		return "SELECT " + 
				 "ENVELOPE.STPointN(1).STX AS MINX, " +
				 "ENVELOPE.STPointN(1).STY AS MINY, " +
				 "ENVELOPE.STPointN(3).STX AS MAXX, " +
				 "ENVELOPE.STPointN(3).STY AS MAXY " +
				 "FROM (SELECT geometry::EnvelopeAggregate(" + '"' + quotedColumnName + '"' +  ") AS ENVELOPE FROM (" + query + ") T1) T2";
	}
}
