package com.zalberio.midev.type;

import com.zalberio.midev.util.PrivateAPI;
import com.zalberio.midev.util.PublicAPI;

import java.io.Serializable;
import java.util.Date;

import org.joda.time.DateTimeZone;
import org.joda.time.IllegalFieldValueException;
import org.joda.time.LocalDateTime;
import org.joda.time.chrono.ISOChronology;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.ISODateTimeFormat;

/**
 * <p>Represents an immutable date and time of day without a time zone: an {@link MIDate} combined with an {@link MITime}.</p>
 * <p>It is based on the ISO chronological calendar system and has millisecond precision.</p>
 */
@PublicAPI
public final class MIDateTime implements Comparable<MIDateTime>, Serializable {

	private static final long serialVersionUID = 1L;

	private final LocalDateTime m_dateTime;

	/**
	 * Creates a new date time from its fields.
	 * @param year the year.
	 * @param month ranges from 1 (January) to 12 (December).
	 * @param day ranges from 1 to the number of days in the month.
	 * @param hour ranges from 0 to 23.
	 * @param minute ranges from 0 to 59.
	 * @param seconds from 0 up to (not including) 60; the fraction is rounded to the nearest millisecond.
	 * @throws java.lang.IllegalArgumentException if any of the specified values are out of range.
	 */
	public MIDateTime(int year, int month, int day, int hour, int minute, double seconds) {
		// The whole seconds and the millisecond fraction are split so that the fraction can be
		// rounded. A negative value floors below 0, and the field check then rejects it.
		final int wholeSeconds = (int) Math.floor(seconds);
		// For example, 59.9996 gives 59 whole seconds and round(999.6) = 1000 milliseconds.
		final int milliSeconds = (int) Math.round((seconds - wholeSeconds) * 1000.0);
		try {
			// The milliseconds are added with plusMillis rather than passed as a field, so a
			// rounded 1000 rolls over to the next minute instead of failing the 0 to 999 range
			// check.
			m_dateTime = new LocalDateTime(year, month, day, hour, minute, wholeSeconds, 0,
					ISOChronology.getInstanceUTC()).plusMillis(milliSeconds);
		} catch (IllegalFieldValueException e) {
			// Joda's field exception becomes the documented IllegalArgumentException, with Joda's
			// exception kept as its cause.
			throw MIDateTimeUtils.buildException(e);
		}
	}

	/**
	 * Combines a date and a time of day.
	 * @param date the date
	 * @param time the time of day
	 */
	public MIDateTime(MIDate date, MITime time) {
		this(date.getYear(), date.getMonth(), date.getDay(), time.getHour(), time.getMinute(), time.getSeconds());
	}

	/**
	 * Takes a millisecond value based on 1970-01-01T00:00:00Z and converts it to the date and time in UTC.
	 * @param milliSeconds the milliseconds value
	 */
	public MIDateTime(long milliSeconds) {
		// The value is read in UTC, so getTimeInMilliSeconds returns the same number.
		m_dateTime = new LocalDateTime(milliSeconds, ISOChronology.getInstanceUTC());
	}

	/**
	 * Creates a new date time from the fields of a Java date, read in the JVM default time zone.
	 * @param date the Java date
	 */
	public MIDateTime(Date date) {
		// The fields are read in the JVM default zone. A round trip through getTimeInMilliSeconds
		// therefore matches the Date's time only when that zone is UTC.
		m_dateTime = LocalDateTime.fromDateFields(date);
	}

	/**
	 * The value is kept as given; it needs no copy because LocalDateTime is immutable.
	 */
	private MIDateTime(LocalDateTime dateTime) {
		m_dateTime = dateTime;
	}

	/**
	 * Converts this date time, taken as UTC, into a millisecond value based on 1970-01-01T00:00:00Z;
	 * the inverse of {@link #MIDateTime(long)}.
	 * @return Millisecond Value.
	 */
	public long getTimeInMilliSeconds() {
		return m_dateTime.toDateTime(DateTimeZone.UTC).getMillis();
	}

	public int getYear() {
		return m_dateTime.getYear();
	}

	/**
	 * @return the month of year, 1 (January) to 12 (December).
	 */
	public int getMonth() {
		return m_dateTime.getMonthOfYear();
	}

	public int getDay() {
		return m_dateTime.getDayOfMonth();
	}

	public int getHour() {
		return m_dateTime.getHourOfDay();
	}

	public int getMinute() {
		return m_dateTime.getMinuteOfHour();
	}

	/**
	 * @return the seconds of the minute including milliseconds, e.g. 59.001.
	 */
	public double getSeconds() {
		// The result is a double, so a value such as 59.001 is only the nearest binary fraction.
		return m_dateTime.getSecondOfMinute() + (((double) m_dateTime.getMillisOfSecond()) / 1000.0);
	}

	@Override
	public int compareTo(MIDateTime o) {
		return m_dateTime.compareTo(o.m_dateTime);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		return m_dateTime.equals(((MIDateTime) o).m_dateTime);
	}

	@Override
	public int hashCode() {
		return m_dateTime.hashCode();
	}

	/**
	 * @return the date in {@code month/day/year} form followed by the time, as {@link MIDate#toString()} and {@link MITime#toString()} give them.
	 */
	@Override
	public String toString() {
		return new MIDate(getYear(), getMonth(), getDay()).toString() + ' '
				+ new MITime(getHour(), getMinute(), getSeconds()).toString();
	}

	/**
	 * Formats this date time using a Joda-Time pattern; a null pattern falls back to {@link #toString()}.
	 * @param format The date time format string
	 * @return the formatted string.
	 */
	@PrivateAPI
	public String toString(String format) {
		if (format == null) {
			return toString();
		}
		// An invalid pattern makes forPattern throw IllegalArgumentException.
		return DateTimeFormat.forPattern(format).print(m_dateTime);
	}

	/**
	 * @return the ISO 8601 form {@code yyyy-MM-ddTHH:mm:ss.SSS}.
	 */
	@PrivateAPI
	public String toISO8601FormattedString() {
		return ISODateTimeFormat.dateHourMinuteSecondMillis().print(m_dateTime);
	}

	/**
	 * Constructs a MIDateTime from an ISO 8601 formatted date time string such as {@code 2020-01-02T03:04:05.678}.
	 * @param dateTimeString the ISO 8601 formatted string
	 * @return the MIDateTime instance.
	 * @throws java.lang.IllegalArgumentException if the string is not a valid date time.
	 */
	@PrivateAPI
	public static MIDateTime fromISO8601FormattedString(String dateTimeString) {
		// The parser also takes a date alone, and the time is then midnight.
		return new MIDateTime(ISODateTimeFormat.localDateOptionalTimeParser()
				.withChronology(ISOChronology.getInstanceUTC()).parseLocalDateTime(dateTimeString));
	}
}
