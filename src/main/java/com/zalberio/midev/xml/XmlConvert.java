package com.zalberio.midev.xml;

import com.zalberio.midev.type.MIDate;
import com.zalberio.midev.type.MIDateTime;
import com.zalberio.midev.type.MIDateTimeZone;
import com.zalberio.midev.type.MITime;
import com.zalberio.midev.type.MITimespan;

import java.util.TimeZone;

/**
 * Conversion routines for well-defined XML data types.
 * 
 * This class provides routines for converting intrinsic and selected high-level Java types to well-defined
 * standard formats. The desired format is defined by the W3C in the XML Schema specification.
 */

public class XmlConvert {

	private final static String NEGATIVE_INFINITY_STRING = "-INF";
	private final static String POSITIVE_INFINITY_STRING = "INF";
	private final static String NOT_A_NUMBER_STRING_STRING = "NaN";

	private final static String TRUE_STRING = "true";
	private final static String FALSE_STRING = "false";
	private final static String ONE_STRING = "1";
	private final static String ZERO_STRING = "0";

	/**
	 * Converts a boolean to a {@link String} representation.
	 * 
	 * @param b A boolean.
	 * @return The {@link String} representation of the boolean. Returns
	 *         &quot;true&quot; if b is <i>true</i> or
	 *         &quot;false&quot; if b is <i>false</i>.
	 */
	public static String toString(boolean b) {
		return b ? "true"
			: "false";
	}

	/**
	 * Converts a byte to a {@link String} representation.
	 * 
	 * @param b A byte.
	 * @return The {@link String} representation of the byte.
	 */
	public static String toString(final byte b) {
		return Byte.toString(b);
	}

	/**
	 * Converts a short to a {@link String} representation.
	 * 
	 * @param s A short.
	 * @return The {@link String} representation of the short.
	 */
	public static String toString(final short s) {
		return Short.toString(s);
	}

	/**
	 * Converts an integer to a {@link String} representation.
	 * 
	 * @param i An integer.
	 * @return The {@link String} representation of the integer.
	 */
	public static String toString(final int i) {
		return Integer.toString(i);
	}

	/**
	 * Converts a character to a {@link String} representation.
	 * 
	 * @param c A char.
	 * @return The {@link String} representation of the char.
	 */
	public static String toString(final char c) {
		return Character.toString(c);
	}

	/**
	 * Converts a long to a {@link String} representation.
	 * 
	 * @param l A long.
	 * @return The {@link String} representation of the long.
	 */
	public static String toString(final long l) {
		return Long.toString(l);
	}

	/**
	 * Converts a float to a {@link String} representation.
	 * 
	 * @param f A float.
	 * @return The {@link String} representation of the float.
	 */
	public static String toString(final float f) {
		String result;
		if (f == Float.NEGATIVE_INFINITY) {
			result = NEGATIVE_INFINITY_STRING;
		} else if (f == Float.POSITIVE_INFINITY) {
			result = POSITIVE_INFINITY_STRING;
		} else if (Float.isNaN(f)) {
			result = NOT_A_NUMBER_STRING_STRING;
		} else {
			result = Float.toString(f);
			// Drop the trailing ".0" from whole numbers.
			if (result.endsWith(".0")) {
				// For example, "3.0" becomes "3" and "-0.0" becomes "-0". Exponent forms such as
				// "1.0E10" do not end in ".0" and are kept as they are.
				result = result.substring(0, result.length() - 2);
			}
		}
		return result;
	}

	/**
	 * Converts a double to a {@link String} representation.
	 * 
	 * @param d A double.
	 * @return The {@link String} representation of the double.
	 */
	public static String toString(final double d) {
		String result;
		if (d == Double.NEGATIVE_INFINITY) {
			result = NEGATIVE_INFINITY_STRING;
		} else if (d == Double.POSITIVE_INFINITY) {
			result = POSITIVE_INFINITY_STRING;
		} else if (Double.isNaN(d)) {
			result = NOT_A_NUMBER_STRING_STRING;
		} else {
			result = Double.toString(d);
			// Drop the trailing ".0" from whole numbers.
			if (result.endsWith(".0")) {
				// This trims a double the same way as the float case: "2.0" becomes "2".
				result = result.substring(0, result.length() - 2);
			}
		}
		return result;
	}

	/**
	 * Converts a date to a {@link String} representation.
	 * 
	 * @param d A date.
	 * @return The {@link String} representation of the date.
	 */
	public static String toString(final MIDate d) {
		final StringBuilder sb = new StringBuilder(10);
		formatFourDigits(d.getYear(), sb);
		sb.append('-');
		formatTwoDigits(d.getMonth(), sb);
		sb.append('-');
		formatTwoDigits(d.getDay(), sb);

		return sb.toString();
	}

	/**
	 * Converts a time to a {@link String} representation.
	 * 
	 * @param d A time.
	 * @return The {@link String} representation of the time.
	 */
	public static String toString(final MITime d) {
		final StringBuilder sb = new StringBuilder(8);
		double seconds = d.getSeconds();
		// An MITime always yields seconds below 60, so this check only rejects values outside the
		// lexical range.
		if (seconds > 60) {
			throw new IllegalArgumentException();
		}

		formatTwoDigits(d.getHour(), sb);
		sb.append(':');

		formatTwoDigits(d.getMinute(), sb);
		sb.append(':');

		formatSeconds(d.getSeconds(), sb);

		return sb.toString();
	}

	/**
	 * Converts a date time to a {@link String} representation.
	 * 
	 * @param d A date time.
	 * @return The {@link String} representation of the date time.
	 */
	public static String toString(final MIDateTime d) {
		final StringBuilder sb = new StringBuilder(19);
		formatFourDigits(d.getYear(), sb);
		sb.append('-');
		formatTwoDigits(d.getMonth(), sb);
		sb.append('-');
		formatTwoDigits(d.getDay(), sb);
		sb.append('T');

		formatTwoDigits(d.getHour(), sb);
		sb.append(':');

		formatTwoDigits(d.getMinute(), sb);
		sb.append(':');

		formatSeconds(d.getSeconds(), sb);

		return sb.toString();
	}

	/**
	 * Converts a date time with time zone to a {@link String} representation.
	 * 
	 * @param d A date time with time zone.
	 * @return The {@link String} representation of the date time with time
	 *         zone.
	 */
	public static String toString(final MIDateTimeZone d) {
		final StringBuilder sb = new StringBuilder(25);
		formatFourDigits(d.getYear(), sb);
		sb.append('-');
		formatTwoDigits(d.getMonth(), sb);
		sb.append('-');
		formatTwoDigits(d.getDay(), sb);
		sb.append('T');

		formatTwoDigits(d.getHour(), sb);
		sb.append(':');

		formatTwoDigits(d.getMinute(), sb);
		sb.append(':');

		formatSeconds(d.getSeconds(), sb);

		// Zulu Time?
		final int tzOffset = d.getTimeZone().getRawOffset(); // Not supporting DST
		if (tzOffset == 0) {
			sb.append('Z');
		} else {
			// The sign is appended separately, and the timespan supplies the hour and minute
			// fields of the offset.
			final MITimespan ts = new MITimespan(Math.abs(tzOffset));
			if (tzOffset > 0) {
				sb.append('+');
			} else {
				sb.append('-');
			}

			formatTwoDigits(ts.getHours(), sb);
			sb.append(':');

			formatTwoDigits(ts.getMinutes(), sb);
		}

		return sb.toString();
	}

	/**
	 * Converts a timespan to a {@link String} representation.
	 * 
	 * @param d A timespan.
	 * @return The {@link String} representation of the timespan.
	 */
	public static String toString(final MITimespan d) {
		final StringBuilder sb = new StringBuilder(25);

		sb.append('P');

		int tmp = d.getDays();
		if (tmp != 0) {
			sb.append(toString(tmp));
			sb.append('D');
		}

		final double seconds;
		// "T" is written only when a time field is present, so a one-day span gives "P1D" and a
		// zero span gives just "P".
		if (d.getHours() != 0 || d.getMinutes() != 0 || d.getSeconds() != 0) {
			sb.append('T');
			tmp = d.getHours();
			if (tmp != 0) {
				sb.append(toString(tmp));
				sb.append('H');
			}
			tmp = d.getMinutes();
			if (tmp != 0) {
				sb.append(toString(tmp));
				sb.append('M');
			}

			seconds = d.getSeconds();
			if (seconds > 60) {
				throw new IllegalArgumentException();
			}
			if (seconds != 0) {
				// Only the integer part is supported.
				sb.append(toString((int) seconds));
				sb.append('S');
			}
		}

		return sb.toString();
	}

	private static void formatTwoDigits(final int value, final StringBuilder sb) {
		// Only values from 0 to 99 fit in two digits; a larger value is appended at full width.
		if (value < 10) {
			sb.append('0');
		}
		sb.append(value);
	}

	private static void formatFourDigits(final int value, final StringBuilder sb) {
		// Years are padded to four digits. For example, 12 becomes "0012".
		if (value < 1000) {
			sb.append('0');
		}
		if (value < 100) {
			sb.append('0');
		}
		if (value < 10) {
			sb.append('0');
		}
		sb.append(value);
	}

	private static void formatSeconds(double seconds, final StringBuilder sb) {
		// Round to the nearest millisecond.
		seconds = Math.round(seconds * 1000) / 1000.0;

		// Fix the seconds representation (e.g., 5.005 to 05.005).
		String s = String.valueOf(seconds);

		final int index = s.indexOf('.');
		if (index != -1) {
			// A single-digit whole part gets a leading zero: 5.005 becomes 05.005, and 7.0 becomes
			// 07 after the trim below.
			if (index == 0) {
				s = "00" + s;
			} else if (index == 1) {
				s = "0" + s;
			}

			// Drop the trailing ".0" from whole numbers.
			if (s.endsWith(".0")) {
				s = s.substring(0, s.length() - 2);
			}
		}

		sb.append(s);
	}

	/**
	 * Converts a {@link String} to a boolean.
	 * 
	 * @param s The {@link String} representation of a (case-insensitive)
	 *          boolean (e.g., &quot;true&quot;,
	 *          &quot;false&quot;, &quot;1&quot;, or &quot;0&quot;).
	 * @return The boolean from the parsed {@link String}.
	 * 
	 * @throws java.lang.IllegalArgumentException If the {@link String} does not
	 *             represent a valid (case-insensitive) boolean (e.g.,
	 *             &quot;true&quot;, &quot;false&quot;,
	 *             &quot;1&quot;, or &quot;0&quot;).
	 * 
	 * @see Boolean#parseBoolean(String)
	 */
	public static boolean parseBoolean(String s) {

		// Lower-casing makes "TRUE" and "False" valid. A null argument throws
		// NullPointerException.
		s = s.toLowerCase();

		boolean result;
		if (TRUE_STRING.equals(s) || ONE_STRING.equals(s)) {
			result = true;
		} else if (FALSE_STRING.equals(s) || ZERO_STRING.equals(s)) {
			result = false;
		} else {
			throw new IllegalArgumentException(s);
		}

		return result;
	}

	/**
	 * Converts the string value to a byte.
	 * 
	 * @param s The {@link String} representation of a byte (e.g.,
	 *          &quot;102&quot;).
	 * @return The byte from the parsed string.
	 * 
	 * @throws java.lang.NumberFormatException If the string does not represent a
	 *             valid byte (e.g., &quot;3.14&quot;).
	 * @see Byte#parseByte(String)
	 */
	public static byte parseByte(final String s) {
		return Byte.parseByte(s);
	}

	/**
	 * Converts the string value to a char.
	 * 
	 * @param s The {@link String} representation of a character (e.g.,
	 *          &quot;a&quot;).
	 * @return The character from the parsed string.
	 * 
	 * @throws java.lang.IllegalArgumentException If the string does not represent a
	 *             single character.
	 * 
	 * @see Character#valueOf(char)
	 */
	public static char parseChar(final String s) {
		// The length check counts chars, so a character outside the Basic Multilingual Plane (two
		// chars) is rejected.
		if (s.length() != 1) {
			throw new IllegalArgumentException(s);
		}
		return s.charAt(0);
	}

	/**
	 * Converts the string value to a short.
	 * 
	 * @param s The {@link String} representation of a short (e.g.,
	 *          &quot;1024&quot;).
	 * @return The short from the parsed string.
	 * 
	 * @throws java.lang.NumberFormatException If the string does not represent a
	 *             valid short (e.g., &quot;3.14&quot;).
	 * @see Short#parseShort(String)
	 */
	public static short parseShort(final String s) {
		return Short.parseShort(s);
	}

	/**
	 * Converts the string value to an integer.
	 * 
	 * @param s The {@link String} representation of an integer (e.g.,
	 *          &quot;1024&quot;).
	 * @return The integer from the parsed string.
	 * 
	 * @throws java.lang.NumberFormatException If the string does not represent a
	 *             valid integer (e.g., &quot;3.14&quot;).
	 * @see Integer#parseInt(String)
	 */
	public static int parseInt(final String s) {
		return Integer.parseInt(s);
	}

	/**
	 * Converts the string value to a long.
	 * 
	 * @param s The {@link String} representation of a long (e.g.,
	 *          &quot;1024&quot;).
	 * @return The long from the parsed string.
	 * 
	 * @throws java.lang.NumberFormatException If the string does not represent a
	 *             valid long (e.g., &quot;3.14&quot;).
	 * @see Long#parseLong(String)
	 */
	public static long parseLong(final String s) {
		return Long.parseLong(s);
	}

	/**
	 * Converts a {@link String} to a float.
	 * 
	 * @param s The {@link String} representation of a float (including
	 *          &quot;-INF&quot;, &quot;NaN&quot;, or
	 *          &quot;INF&quot;).
	 * @return The float from the parsed string.
	 * 
	 * @throws java.lang.NumberFormatException If the string does not represent a
	 *             valid float.
	 * @see Float#parseFloat(String)
	 */
	public static float parseFloat(final String s) {
		float result;
		// The XML tokens are matched exactly and case-sensitively first, because Float.parseFloat
		// expects "Infinity" rather than "INF".
		if (NEGATIVE_INFINITY_STRING.equals(s)) {
			result = Float.NEGATIVE_INFINITY;
		} else if (POSITIVE_INFINITY_STRING.equals(s)) {
			result = Float.POSITIVE_INFINITY;
		} else if (NOT_A_NUMBER_STRING_STRING.equals(s)) {
			result = Float.NaN;
		} else {
			result = Float.parseFloat(s);
		}
		return result;
	}

	/**
	 * Converts the string value to a double.
	 * 
	 * @param s The {@link String} representation of a double (including
	 *          &quot;-INF&quot;, &quot;NaN&quot;, or
	 *          &quot;INF&quot;).
	 * @return The double from the parsed string.
	 * 
	 * @throws java.lang.NumberFormatException If the string does not represent a
	 *             valid double.
	 * @see Double#parseDouble(String)
	 */
	public static double parseDouble(final String s) {
		double result;
		// Like parseFloat, the exact XML tokens are checked before Double.parseDouble.
		if (NEGATIVE_INFINITY_STRING.equals(s)) {
			result = Double.NEGATIVE_INFINITY;
		} else if (POSITIVE_INFINITY_STRING.equals(s)) {
			result = Double.POSITIVE_INFINITY;
		} else if (NOT_A_NUMBER_STRING_STRING.equals(s)) {
			result = Double.NaN;
		} else {
			result = Double.parseDouble(s);
		}
		return result;
	}

	/**
	 * Converts the string value to a date.
	 * 
	 * @param s The {@link String} representation of a date (e.g.,
	 *          &quot;2000-05-01&quot;).
	 * @return The date from the parsed string.
	 * 
	 * @throws java.lang.IllegalArgumentException if the string does not represent a
	 *             valid date.
	 */
	public static MIDate parseDate(final String s) {
		// Positions are fixed: yyyy-mm-dd. A string shorter than 8 chars throws
		// StringIndexOutOfBoundsException, and everything after index 8 is read as the day.
		if (s.charAt(4) != '-') {
			throw new IllegalArgumentException(s);
		}
		if (s.charAt(7) != '-') {
			throw new IllegalArgumentException(s);
		}

		return new MIDate(Integer.parseInt(s.substring(0, 4)),
				Integer.parseInt(s.substring(5, 7)),
				Integer.parseInt(s.substring(8)));
	}

	/**
	 * Converts the string value to a time.
	 * 
	 * @param s The {@link String} representation of a time (e.g.,
	 *          &quot;23:59:59.000&quot;).
	 * @return The time from the parsed string.
	 * 
	 * @throws java.lang.IllegalArgumentException if the string does not represent a
	 *             valid time.
	 */
	public static MITime parseTime(final String s) {
		// Positions are fixed: hh:mm:ss[.fff]. The seconds, including any fraction, are parsed as
		// a double.
		if (s.charAt(2) != ':') {
			throw new IllegalArgumentException(s);
		}
		if (s.charAt(5) != ':') {
			throw new IllegalArgumentException(s);
		}

		return new MITime(Integer.parseInt(s.substring(0, 2)),
				Integer.parseInt(s.substring(3, 5)),
				Double.parseDouble(s.substring(6)));
	}

	/**
	 * Converts the string value to a date time.
	 * 
	 * Date time can be formatted yyyy-mm-ddThh:mm:ss or yyyy-mm-dd hh:mm:ss the type of delimeter between date and time part may be 'T' or a blank
	 * 
	 * @param s The {@link String} representation of a date time.
	 * @return The date time from the parsed string.
	 * 
	 * @throws java.lang.IllegalArgumentException if the string does not represent a
	 *             valid date time.
	 */
	public static MIDateTime parseDateTime(final String s) {
		// Index 10 is the date/time separator. Either 'T' or a space is accepted here.
		if (s.charAt(10) != 'T' && s.charAt(10) != ' ') {
			throw new IllegalArgumentException("Date Time Format should be either YYYY-MM-DDThh:mm:ss or YYYY-MM-DD hh:mm:ss. " + s);
		}

		final MIDate date = parseDate(s.substring(0, 10));
		final MITime time = parseTime(s.substring(11));
		return new MIDateTime(date, time);
	}

	/**
	 * Converts the string value to a date time with time zone.
	 * 
	 * @param s The {@link String} representation of a date time with time zone (e.g.,
	 *          &quot;2000-05-01T23:59:59.000+10:00&quot;).
	 * @return The date time with time zone from the parsed string.
	 * 
	 * @throws java.lang.IllegalArgumentException If the string does not represent a
	 *             valid date.
	 */
	public static MIDateTimeZone parseDateTimeZone(final String s) {
		// Unlike parseDateTime, only 'T' is accepted as the separator here.
		if (s.charAt(10) != 'T') {
			throw new IllegalArgumentException(s);
		}

		// 19 is the length of "yyyy-mm-ddThh:mm:ss"; the zone suffix starts there unless a
		// fraction follows.
		int index = 19;

		// Test for a fractional second?
		if (s.length() != 19) {
			if (s.charAt(19) == '.') {
				index = 20;
				// This consumes every fraction digit, so index ends at the first zone character or
				// at the end of the string.
				while (index < s.length() && Character.isDigit(s.charAt(index))) {
					index++;
				}
			}
		}

		final MIDateTime dt = parseDateTime(s.substring(0, index));

		// Zulu Time?
		final TimeZone tz;
		if (s.length() != index &&
				s.charAt(index) != 'Z') {
			final String tzOffset = s.substring(index);

			// The offset is expected as ±hh:mm. substring(4) skips the colon, so "+10:00" gives
			// sign '+', 10 hours and 00 minutes.
			final char sign = tzOffset.charAt(0);
			final String hours = tzOffset.substring(1, 3);
			final String minutes = tzOffset.substring(4);

			// Start from UTC and apply the parsed offset.
			tz = TimeZone.getTimeZone("UTC");

			// For example, +10:00 gives 36000000 ms. The int cast is enough for any offset under
			// 24 hours.
			int offset = (int) new MITimespan(0,
					Integer.parseInt(hours),
					Integer.parseInt(minutes),
					0).getTimespanInMilliSeconds();

			if (sign == '-') {
				offset = -offset;
			}

			tz.setRawOffset(offset);

		} else {
			tz = TimeZone.getTimeZone("UTC");
		}

		return new MIDateTimeZone(dt, tz);
	}

	/**
	 * Converts the string value to a timespan.
	 * 
	 * Format is {@code PnnDTnnHnnMnnS} where
	 * <ul>
	 * <li>P --> Period Separator (Mandatory).</li>
	 * <li>D --> Day Suffix</li>
	 * <li>T --> Time Separator. (Though we don't specify the date this is a requirement to differentiate the time vs the date and map it to month vs minute)</li>
	 * <li>H --> Hours Suffix</li>
	 * <li>M --> Minute Suffix</li>
	 * <li>S --> Second Suffix (whole seconds only)</li>
	 * </ul>
	 * Years and months are validated but ignored.
	 * 
	 * @param s The {@link String} representation of a timespan (e.g.,
	 *          &quot;P1DT2H3M4S&quot;).
	 * @return The timespan from the parsed string.
	 * 
	 * @throws java.lang.IllegalArgumentException If the string does not represent a
	 *             valid timespan.
	 */
	public static MITimespan parseTimespan(final String s) {
		if (s.charAt(0) != 'P') {
			throw new IllegalArgumentException(s);
		}

		int days = 0;
		int hours = 0;
		int minutes = 0;
		int seconds = 0;

		final String part1;
		final String part2;

		// 'T' splits date fields from time fields, which tells months (before T) apart from
		// minutes (after T).
		final int tIndex = s.indexOf('T');
		if (tIndex == -1) {
			part1 = s.substring(1);
			part2 = null;
		} else {
			part1 = s.substring(1, tIndex);
			part2 = s.substring(tIndex + 1);
		}

		if (part1.length() != 0) {
			int prevIndex = 0;
			int nextIndex = part1.indexOf('Y');
			if (nextIndex != -1) {
				// Years are parsed only to validate the number; the value is discarded.
				Integer.parseInt(part1.substring(prevIndex, nextIndex));
				prevIndex = nextIndex + 1;
			}

			nextIndex = part1.indexOf('M');
			if (nextIndex != -1) {
				// 'M' before 'T' means months. The value is validated and then discarded.
				Integer.parseInt(part1.substring(prevIndex, nextIndex));
				prevIndex = nextIndex + 1;
			}

			nextIndex = part1.indexOf('D');
			if (nextIndex != -1) {
				days = Integer.parseInt(part1.substring(prevIndex, nextIndex));
			}
		}

		if (part2 != null) {
			int prevIndex = 0;
			int nextIndex = part2.indexOf('H');
			if (nextIndex != -1) {
				hours = Integer.parseInt(part2.substring(prevIndex, nextIndex));
				prevIndex = nextIndex + 1;
			}

			nextIndex = part2.indexOf('M');
			if (nextIndex != -1) {
				minutes = Integer.parseInt(part2.substring(prevIndex, nextIndex));
				prevIndex = nextIndex + 1;
			}

			nextIndex = part2.indexOf('S');
			if (nextIndex != -1) {
				// Only whole seconds are supported; "4.5S" throws NumberFormatException.
				seconds = Integer.parseInt(part2.substring(prevIndex, nextIndex));
			}
		}

		return new MITimespan(days, hours, minutes, seconds);
	}
}
