/*
 * Converts DATE_TIME attribute values to and from the text form held in GeoPackage columns.
 * Writing goes through bind and toExternalRepresentation, which emit the MIDateTime's ISO 8601
 * string or a null that becomes SQL NULL. Reading goes through load and
 * fromExternalRepresentation, which turn a null or empty string into a null value and otherwise
 * call parseDateTime. Parsing picks a SimpleDateFormat pattern from DATE_TIME_FORMATS by input
 * length, and that map is built before INSTANCE because static fields initialize in declaration
 * order. One shared instance is handed out by getInstance.
 */
package com.zalberio.midev.dp.geopackage;

import com.zalberio.midev.dp.geopackage.exception.InvalidDateTimeStringException;
import com.zalberio.midev.dp.jdbc.JDBCDataProviderRuntimeException;
import com.zalberio.midev.dp.jdbc.core.IJDBCCustomTypeHandler;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.type.MIDateTime;
import com.zalberio.midev.util.ArgumentValidator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

final class GeoPackageDateTimeHandler implements IJDBCCustomTypeHandler<String> {
    /**
     * Keyed by the length of a matching input string, which is the pattern length minus its quote
     * characters; the five keys 16, 19, 20, 23 and 24 are distinct, so each length selects one
     * pattern.
     */
    private static final Map<Integer, String> DATE_TIME_FORMATS = createDateTimeMap();
    private static final GeoPackageDateTimeHandler INSTANCE = new GeoPackageDateTimeHandler();
    /**
     * Compared case-insensitively after trimming, so " NOW " also yields the current time.
     */
    private static final String CURRENT_DATE_TIME_FORMAT = "now";

    private GeoPackageDateTimeHandler() {

    }

    static GeoPackageDateTimeHandler getInstance() {
        return INSTANCE;
    }

    @Override
    public AttributeType getAttributeType() {
        return AttributeType.DATE_TIME;
    }

    @Override
    public String toExternalRepresentation(final IAttributeValue attribute, final Connection connection) {
        // A null value returns Java null, which bind hands to setString so the column is written
        // as SQL NULL.
        if (attribute.isNull()) {
            return null;
        }
        final MIDateTime dateTime = attribute.getDateTime();
        return dateTime.toISO8601FormattedString();
    }

    @Override
    public void fromExternalRepresentation(final String externalRepresentation, final IAttributeValue attribute, final IAttributeDefinition attributeDefinition) {
        ArgumentValidator.assertNotNullReference("attribute", attribute);
        // isEmpty is true for both null and "", so a missing column value and an empty string both
        // clear the attribute.
        if (StringUtils.isEmpty(externalRepresentation)) {
            attribute.setNull();
        } else {
            attribute.setDateTime(parseDateTime(externalRepresentation));
        }
    }

    @Override
    public void load(final ResultSet jdbcResultSet, final int index, final IAttributeValue attribute, final IAttributeDefinition attributeDefinition) {
        try {
            // getString returns null for SQL NULL, which then clears the attribute through
            // fromExternalRepresentation.
            fromExternalRepresentation(jdbcResultSet.getString(index), attribute, attributeDefinition);
        } catch (SQLException e) {
            throw new JDBCDataProviderRuntimeException(e.getMessage(), e);
        }
    }

    @Override
    public void bind(final IAttributeValue attribute, final PreparedStatement preparedStatement, final int paramIdx, final Connection connection) {
        try {
            preparedStatement.setString(paramIdx, toExternalRepresentation(attribute, connection));
        } catch (SQLException e) {
            throw new JDBCDataProviderRuntimeException(e.getMessage(), e);
        }
    }

    private MIDateTime parseDateTime(String dateTimeString) {

        // A string whose year field reads 0000 is rejected before any parsing; this test runs on
        // the untrimmed text.
        if (dateTimeString.startsWith("0000")) {
            throw new InvalidDateTimeStringException(dateTimeString);
        }

        dateTimeString = dateTimeString.trim();
        if (CURRENT_DATE_TIME_FORMAT.equalsIgnoreCase(dateTimeString)) {
            return new MIDateTime(Calendar.getInstance().getTime());
        }

        final int index = dateTimeString.indexOf('T');
        final int length = dateTimeString.length();

        // Text without a 'T' separator is rejected here, so a date-only value never reaches the
        // pattern lookup.
        if (index == -1) {
            throw new InvalidDateTimeStringException(dateTimeString);
        }

        // Example: a 19-character string containing T selects "yyyy-MM-dd'T'HH:mm:ss"; a
        // 17-character string has no entry and is rejected.
        String format = DATE_TIME_FORMATS.get(length);

        if (format == null) {
            throw new InvalidDateTimeStringException(dateTimeString);
        }

        try {
            // A new SimpleDateFormat is made per call because the class is not thread-safe and
            // this handler is a shared singleton; parse errors are rewrapped as
            // InvalidDateTimeStringException.
            final SimpleDateFormat dateFormat = new SimpleDateFormat(format);
            return new MIDateTime(dateFormat.parse(dateTimeString));
        } catch (final ParseException ex) {
            throw new InvalidDateTimeStringException(ex.getMessage(), ex);
        }
    }

    private static void add(final Map<Integer, String> dateFormatMap, final int addition, final String strFormat) {
        // Example: "yyyy-MM-dd'T'HH:mm" has 18 characters and with addition -2 is stored under 16,
        // the length of a minutes-precision value.
        dateFormatMap.put(strFormat.length() + addition, strFormat);
    }

    private static Map<Integer, String> createDateTimeMap() {

        final Map<Integer, String> dateFormatMap = new HashMap<Integer, String>(13);

        // -2 for the quotes around the literal T
        add(dateFormatMap, -2, "yyyy-MM-dd'T'HH:mm");
        add(dateFormatMap, -2, "yyyy-MM-dd'T'HH:mm:ss");
        add(dateFormatMap, -2, "yyyy-MM-dd'T'HH:mm:ss.SSS");

        // -4 for the quotes around the literals T and Z
        add(dateFormatMap, -4, "yyyy-MM-dd'T'HH:mm:ss'Z'");
        add(dateFormatMap, -4, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

        // Wrapped as unmodifiable so the shared static map cannot change after class
        // initialization.
        return Collections.unmodifiableMap(dateFormatMap);
    }
}
