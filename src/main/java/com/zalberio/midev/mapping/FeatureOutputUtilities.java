package com.zalberio.midev.mapping;

import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.type.MIDate;
import com.zalberio.midev.type.MIDateTime;
import com.zalberio.midev.type.MIDateTimeZone;
import com.zalberio.midev.type.MITime;
import com.zalberio.midev.type.MITimespan;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * This class provides a set of common utility functions to deal with
 * a feature class.
 */
public final class FeatureOutputUtilities {

	private FeatureOutputUtilities() {
	}

	/**
	 * Write the year, month and day of an MIDate
	 * 
	 * @param miDate
	 * @return a String representation of MIDate with format 2007-7-2
	 */
	public static String writeMIDate(final MIDate miDate) {
		// Fields are not zero padded, so July 2 comes out as "2007-7-2" rather than "2007-07-02".
		StringBuilder result = new StringBuilder(15);
		result.append(String.valueOf(miDate.getYear()));
		result.append('-');
		result.append(String.valueOf(miDate.getMonth()));
		result.append('-');
		result.append(String.valueOf(miDate.getDay()));
		return result.toString();
	}

	/**
	 * Write only the time into MITime
	 * 
	 * @param miTime
	 * @return a String representation of MITime with format 16:56:23.784
	 */
	public static String writeMITime(final MITime miTime) {
		StringBuilder result = new StringBuilder(15);

		result.append(String.valueOf(miTime.getHour()));
		result.append(':');
		result.append(String.valueOf(miTime.getMinute()));
		result.append(':');
		// Whole seconds come from truncating the double, and the remainder gives the milliseconds,
		// e.g. 23.784 gives "23" and "784".
		result.append(String.valueOf((int) miTime.getSeconds()));
		result.append('.');
		result.append(getThreeDigitFraction(miTime.getSeconds()
				- (int) miTime.getSeconds()));

		return result.toString();
	}

	/**
	 * Write year, month, day, hour, minute, seconds, and the millisecond into
	 * MIDateTime
	 * 
	 * @param miDateTime
	 * @return a String representation of MIDateTime with format
	 *         2007-7-2T16:56:23.784
	 */
	public static String writeMIDateTime(final MIDateTime miDateTime) {
		StringBuilder result = new StringBuilder(25);

		result.append(String.valueOf(miDateTime.getYear()));
		result.append('-');
		result.append(String.valueOf(miDateTime.getMonth()));
		result.append('-');
		result.append(String.valueOf(miDateTime.getDay()));

		result.append('T');
		result.append(String.valueOf(miDateTime.getHour()));
		result.append(':');
		result.append(String.valueOf(miDateTime.getMinute()));
		result.append(':');
		result.append(String.valueOf((int) miDateTime.getSeconds()));
		result.append('.');
		// getThreeDigitFraction requires the fraction of
		// miDateTime.getSeconds()-(int)miDateTime.getSeconds()
		result.append(getThreeDigitFraction(miDateTime.getSeconds()
				- (int) miDateTime.getSeconds()));

		return result.toString();
	}

	/**
	 * Write year, month, day, hour, minute and whole seconds of an
	 * MIDateTimeZone, followed by its time zone offset
	 * 
	 * @param miDateTimeZone
	 * @return a String representation of MIDateTimeZone with format
	 *         2007-7-2T16:56:23+1500
	 */
	public static String writeMIDateTimeZone(final MIDateTimeZone miDateTimeZone) {
		StringBuilder result = new StringBuilder(15);

		result.append(String.valueOf(miDateTimeZone.getYear()));
		result.append('-');
		result.append(String.valueOf(miDateTimeZone.getMonth()));
		result.append('-');
		result.append(String.valueOf(miDateTimeZone.getDay()));

		result.append('T');
		result.append(String.valueOf(miDateTimeZone.getHour()));
		result.append(':');
		result.append(String.valueOf(miDateTimeZone.getMinute()));
		result.append(':');
		result.append(String.valueOf((int) miDateTimeZone.getSeconds()));
		// Only the raw offset is written, so daylight saving time is not reflected, and seconds
		// carry no fraction here unlike writeMIDateTime.
		result
				.append(getXmlZone(miDateTimeZone.getTimeZone()
						.getRawOffset()));
		return result.toString();
	}

	/**
	 * convert a fraction of a second to a three digit millisecond string.
	 * 
	 * @param source
	 * @return value in milliseconds
	 */
	public static String getThreeDigitFraction(final double source) {
		// Truncates rather than rounds, e.g. 0.7849 gives 784; a fraction at or above 1 or below 0
		// would give more than three digits or a sign.
		int digit = (int) (source * 1000);
		String threeDigit = null;

		// Left pads to three digits, e.g. 7 gives "007" and 45 gives "045".
		if (digit < 10) {
			threeDigit = "00" + String.valueOf(digit);
		} else if (digit < 100) {
			threeDigit = "0" + String.valueOf(digit);
		} else {
			threeDigit = String.valueOf(digit);
		}
		return threeDigit;
	}

	/**
	 * format a time zone offset as sign, hours and minutes
	 * 
	 * @param zone
	 *            offset in milliseconds
	 * @return String of the form +hhmm or -hhmm
	 */
	public static String getXmlZone(final int zone) {
		String sign;
		if (zone < 0) {
			sign = "-";
		} else {
			sign = "+";
		}

		// The offset is divided before taking the absolute value, so sub-second parts are dropped;
		// e.g. -18000000 ms gives 18000 s, written "-0500".
		int totalSeconds = Math.abs(zone / 1000);
		String hour = String.valueOf(totalSeconds / 3600);
		if (hour.length() == 1) { // e.g. 5 -> 05
			hour = "0" + hour;
		}

		// e.g. an offset of 19800000 ms is 19800 s, which gives hour 5 and minute 30, written
		// "+0530".
		String minute = String.valueOf(Math.abs(totalSeconds % 3600 / 60));
		if (minute.length() == 1) { // e.g. 7 -> 07
			minute = "0" + minute;
		}
		return sign + hour + minute;
	}

	/**
	 * Convert the attribute value in the given IFeature into a String
	 * representation
	 * 
	 * @param feature
	 * @param colName
	 *            the name of attribute to be stringify
	 * @param locale
	 *            the parse locale
	 * @return a String representation for the given feature
	 */
	public static String toString(IFeature feature, String colName, Locale locale) {
		// The name is resolved to its index, and the lookup by index does the formatting.
		int index = feature.getMetadata().getAttributeDefinitions().indexOf(
				colName);
		return toString(feature, index, locale);
	}

	/**
	 * Returns a String representation for the given column, if any, of the
	 * given feature.
	 * 
	 * @param feature
	 * @param colIndex
	 *            the index of attribute to be stringified
	 * @param locale
	 *            the parse locale. For example: Locale.ENGLISH for the en_US
	 *            number
	 * @return a String representation for the given feature
	 */
	public static String toString(final IFeature feature, final int colIndex,
			Locale locale) {
		AttributeType attributeType = feature.getMetadata()
				.getAttributeDefinitions().get(colIndex).getDataType();
		String result = null;
		// Numeric types go through the locale's NumberFormat, so grouping and decimal separators
		// follow the locale, e.g. 1234.5 gives "1,234.5" in English.
		NumberFormat numberFormat = NumberFormat.getInstance(locale);

		// A null attribute value gives a null result rather than a string; types with no case also
		// return null.
		if (!feature.isNull(colIndex)) {
			switch (attributeType) {
			case BINARY:
				result = Arrays.toString(feature.getBinary(colIndex));
				break;
			case BOOLEAN:
				result = String.valueOf(feature.getBoolean(colIndex));
				break;
			case BYTE:
				result = String.valueOf(feature.getByte(colIndex));
				break;
			case CHAR:
				result = String.valueOf(feature.getChar(colIndex));
				break;
			case STRING:
				result = feature.getString(colIndex);
				break;
			case SHORT_INTEGER:
				result = String
						.valueOf(numberFormat
								.format(feature.getShort(colIndex)));
				break;
			case INTEGER:
				result = String.valueOf(numberFormat
						.format(feature.getInt(colIndex)));
				break;
			case LONG_INTEGER:
				result = String.valueOf(numberFormat.format(feature
						.getLong(colIndex)));
				break;
			case FLOAT:
				result = String.valueOf(numberFormat.format(feature
						.getFloat(colIndex)));
				break;
			case DBASE_DECIMAL:
			case DOUBLE:
				result = String.valueOf(numberFormat.format(feature
						.getDouble(colIndex)));
				break;
			case TIME:
				result = writeMITime(feature.getTime(colIndex));
				break;
			case DATE_TIME:
				result = writeMIDateTime(feature.getDateTime(colIndex));
				break;
			case DATE_TIME_ZONE:
				result = writeMIDateTimeZone(feature.getDateTimeZone(colIndex));
				break;
			case DATE:
				result = writeMIDate(feature.getDate(colIndex));
				break;
			// Just generate the date, the timespan will be lost
			case TIMESPAN:
				// The timespan length in milliseconds is read as an instant from the epoch and
				// only its date is formatted, so the duration itself is not kept.
				MITimespan miTimespan = feature.getTimespan(colIndex);
				GregorianCalendar calendar = new GregorianCalendar(locale);

				calendar.setTimeInMillis(miTimespan
						.getTimespanInMilliSeconds());
				result = DateFormat.getDateInstance(DateFormat.MEDIUM, locale)
						.format(calendar.getTimeInMillis());
			// TIMESPAN reaches here with no break, and since default is empty the result set above
			// is kept.
			default:
			}
		}
		return result;
	}
}
