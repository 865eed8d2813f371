/*
 * Converts DATE attributes to and from text for GeoPackage columns. A single shared instance is
 * used. load reads the column as a string and parses it; bind writes the MIDate's ISO 8601 string,
 * or SQL NULL for a null attribute. Null text and the 0000-00-00 pseudo-date both become a null
 * attribute.
 */
package com.zalberio.midev.dp.geopackage;

import com.zalberio.midev.dp.jdbc.JDBCDataProviderRuntimeException;
import com.zalberio.midev.dp.jdbc.core.IJDBCCustomTypeHandler;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.type.MIDate;
import com.zalberio.midev.util.ArgumentValidator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * A handler for DATE types.
 */
final class GeoPackageDateHandler implements IJDBCCustomTypeHandler<String> {

	private static final GeoPackageDateHandler INSTANCE = new GeoPackageDateHandler();
	/**
	 * Pseudo-date text that parseDate maps to a null attribute instead of parsing it.
	 */
	private static final String EMPTY_DATE_FORMAT = "0000-00-00";

	private GeoPackageDateHandler() {
	}

	static GeoPackageDateHandler getInstance() {
		return INSTANCE;
	}

	public AttributeType getAttributeType() {
		return AttributeType.DATE;
	}

	@Override
	public String toExternalRepresentation(IAttributeValue attribute, Connection connection) {
		// A null attribute gives null, which bind passes to setString so the column is written as
		// SQL NULL.
		if (attribute.isNull()) {
			return null;
		}
		MIDate date = attribute.getDate();
		return date.toISO8601FormattedString();
	}

	@Override
	public void fromExternalRepresentation(String externalRepresentation, IAttributeValue attribute, IAttributeDefinition attributeDefinition) {
		ArgumentValidator.assertNotNullReference("attribute", attribute);
		if (externalRepresentation == null) {
			attribute.setNull();
		}
		else {
			parseDate(attribute, externalRepresentation);
		}
	}

	/**
	 * Reads column idx as text and delegates, so text and null handling match
	 * fromExternalRepresentation; SQL errors are rethrown unchecked.
	 */
	public void load(ResultSet jdbcResultSet, int idx, IAttributeValue attribute, IAttributeDefinition attributeDefinition) {
		try {
			fromExternalRepresentation(jdbcResultSet.getString(idx), attribute, attributeDefinition);
		}
		catch (SQLException e) {
			throw new JDBCDataProviderRuntimeException(e.getMessage(), e);
		}
	}

	public void bind(IAttributeValue attribute, PreparedStatement preparedStatement, int paramIdx, Connection connection) {
		try {
			preparedStatement.setString(paramIdx, toExternalRepresentation(attribute, connection));
		}
		catch (SQLException e) {
			throw new JDBCDataProviderRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * The text is trimmed first, so " 0000-00-00 " also gives null. A new formatter is made on
	 * each call because SimpleDateFormat is not thread-safe and this instance is shared. The
	 * format is lenient and parses in the JVM's default time zone. "2021-13-01" rolls over to
	 * 2022-01-01, and text after the date, as in "2021-05-04 10:00", is ignored. Text that does
	 * not start with a parseable date throws JDBCDataProviderRuntimeException.
	 */
	private void parseDate(IAttributeValue attribute, String dateString) {
		//A 0000-00-00 pseudo-date is treated as null
		if (dateString == null) {
			attribute.setNull();
		}
		else {
			dateString = dateString.trim();
			if (EMPTY_DATE_FORMAT.equals(dateString)) {
				attribute.setNull();
			}
			else {
				try {
					attribute.setDate(new MIDate(new SimpleDateFormat("yyyy-MM-dd").parse(dateString)));
				} catch (ParseException e) {
					throw new JDBCDataProviderRuntimeException(e.getMessage(), e);
				}
			}
		}
	}
}
