package com.zalberio.midev.type;

import com.zalberio.midev.util.PrivateAPI;
import com.zalberio.midev.util.PublicAPI;

import java.io.Serializable;
import java.util.Date;

import org.joda.time.IllegalFieldValueException;
import org.joda.time.LocalTime;
import org.joda.time.chrono.ISOChronology;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Represent an immutable time consisting of millisecond / second / minute / hour values.
 * <p>
 * The maximum precision this type supports {@code millisecond}. Input values are rounded correspondingly.
 * <p>
 * Initialize a time as follows:
 * <pre>
 * MITime time = new MITime(15, 0, 59.001);
 * time.getHour() == 15;
 * time.getMinute() == 0;
 * time.getSeconds() == 59.001; //(59*1000 + 1) which is 59001 milliseconds
 * </pre>
 * <p>
 * Time is based on the ISO 8601 Time System with a day beginning at 00:00:00.000 and ending at 23:59:59.999.
 * The {@code earliest} possible time value is {@code 00:00:00.000}, the {@code latest} possible time value is
 * {@code 23:59:59.999}.  Use {@link MIDateTime} to combine an {@link MIDate} and an {@link MITime}.
 * </p>
 */
@PublicAPI
public class MITime implements Comparable<MITime>, Serializable {

	private final LocalTime m_time;
	/**
	 * Creates a new time using the hour, minute and seconds values.
	 * @param hour Valid ranges are from 0 to 23.
	 * @param minute Valid ranges are from 0 to 59.
	 * @param seconds Valid ranges are from 0 to 59.  The fractional part of the second is rounded to the nearest millisecond.
	 * @throws java.lang.IllegalArgumentException if any of the specified values are out of range.
	 */
	public MITime(int hour, int minute, double seconds){

		// Round using milliseconds
		final int wholeSeconds = (int) Math.floor(seconds);
		// For example, 59.001 splits into 59 s and 1 ms. A fraction of 0.9995 or more rounds to
		// 1000 ms, which carries into the next second. Negative seconds floor below zero and are
		// rejected.
		final int milliSeconds = (int) Math.round((seconds - wholeSeconds) * 1000.0);
		try {
			this.m_time = new LocalTime(
					hour, minute, wholeSeconds, 0, ISOChronology.getInstanceUTC()).plusMillis(milliSeconds);
		} catch (IllegalFieldValueException e) {
			// Joda's field exception is rethrown as the IllegalArgumentException documented for
			// this constructor.
			throw MIDateTimeUtils.buildException(e);
		}
	}

	/**
	 * Creates a new time using the specified milliseconds from midnight.
	 * @param milliSeconds the milliseconds value
	 */
	public MITime(long milliSeconds) {
		// Only the millisecond of the UTC day is kept, so values past one day wrap: 86401000 gives
		// 00:00:01.
		this.m_time = new LocalTime(milliSeconds, ISOChronology.getInstanceUTC());
	}

	/**
	 * Creates a new time from a Java {@link Date}.
	 *
	 * @param time a Java time instance used as the seed for the time object state.
	 */
	public MITime(Date time) {
		// Joda reads the Date's time fields in the JVM default time zone.
		this.m_time = LocalTime.fromDateFields(time);
	}

	/**
	 * Returns the valid hour of day spanning from 0 to 23.
	 *
	 * @return The valid hour of day.
	 */
	public int getHour() {
		return m_time.getHourOfDay();
	}

	/**
	 *
	 * @return Valid minute of hour spanning from 0 to 59.
	 */
	public int getMinute() {
		return m_time.getMinuteOfHour();
	}


	/**
	 * Converts this time instance into a millisecond value based on 00:00:00.
	 * If the time represents {@code 00:00:01} then value should be {@code 1000}.
	 *
	 * @return Millisecond Value.
	 */
	public long getTimeInMilliSeconds(){
		return this.m_time.getMillisOfDay();
	}

	/**
	 * The seconds value includes millisecond precision.
	 * Internally the second value is represented using the following formula: {@code Seconds + Milliseconds / 1000}.
	 * @return double seconds.
	 */
	public double getSeconds() {
		// Whole seconds plus milliseconds over 1000. For example, 59001 ms of the minute gives
		// 59.001.
		return m_time.getSecondOfMinute() + (((double) m_time.getMillisOfSecond()) / 1000.0);
	}

	@Override
	public int compareTo( MITime o){
		// A null argument throws NullPointerException.
		return this.m_time.compareTo(o.m_time);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		MITime miTime = (MITime) o;

		if (!m_time.equals(miTime.m_time)) {
			return false;
		}

		return true;
	}

	/**
	 *
	 * @return the hascode integer.
	 */
	public int hashCode(){
		return m_time.hashCode();
	}

	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append(getHour()).append(':');
		sb.append(getMinute()).append(':');
		// Seconds come out as a double without padding, so five seconds prints as 5.0 and 9:05
		// prints as 9:5.
		sb.append(getSeconds());
		return sb.toString();
	}

	/**
	 * Formats this time using a Joda-Time pattern; a null pattern falls back to {@link #toString()}.
	 * @param format The date time format string
	 * @return the formatted string.
	 *
	 */
	@PrivateAPI
	public String toString(String format){
		if (format == null) {
			return toString();
		} else {
			// The pattern is compiled on every call. An invalid pattern throws
			// IllegalArgumentException.
			DateTimeFormatter fmt = DateTimeFormat.forPattern(format);
			return fmt.print(this.m_time);
		}
	}

	/**
	 * Returns an ISO 8601 Time Formatted String using the format HH:mm:ss.SSS, where:
	 * <ul>
	 *      <li>HH = hour. 24 hour clock.</li>
	 *      <li>mm = minutes</li>
	 *      <li>ss = seconds</li>
	 *      <li>SSS = milliseconds</li>
	 * </ul>
	 * @return ISO 8601 Formatted String.
	 *
	 */
	@PrivateAPI
	public String toISO8601FormattedString(){
		return ISODateTimeFormat.time().print(this.m_time);
	}



	/**
	 * Constructs a MITime from an ISO8601 formatted time string.
	 * @param timeString the ISO 8601 formatted time string
	 * @return the MITime instance.
	 */
	@PrivateAPI
	public static MITime fromISO8601FormattedString(String timeString){
		final LocalTime time = ISODateTimeFormat.timeParser().parseLocalTime(timeString);
		// Combine whole seconds and milliseconds into fractional seconds.
		double second = time.getSecondOfMinute() + (((double) time.getMillisOfSecond()) / 1000.0);
		// Rebuilding through the public constructor applies the same range checks and millisecond
		// rounding as direct construction.
		return new MITime(time.getHourOfDay(), time.getMinuteOfHour(), second);
	}

}
