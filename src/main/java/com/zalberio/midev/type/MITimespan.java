package com.zalberio.midev.type;

import com.zalberio.midev.util.PublicAPI;

import java.io.Serializable;

import org.joda.time.Duration;

/**
 * <p>Represents an immutable length of time in days, hours, minutes and seconds, with millisecond precision.</p>
 * <p>The fields are normalised: 25 hours is 1 day and 1 hour. A negative timespan has negative fields.</p>
 */
@PublicAPI
public final class MITimespan implements Comparable<MITimespan>, Serializable {

	private static final long serialVersionUID = 1L;

	private final Duration m_duration;

	/**
	 * Creates a timespan of the given length.
	 * @param milliSeconds the length in milliseconds
	 */
	public MITimespan(long milliSeconds) {
		m_duration = new Duration(milliSeconds);
	}

	/**
	 * Creates a timespan from its parts; the parts may exceed their usual range and are added up.
	 * @param days number of days
	 * @param hours number of hours
	 * @param minutes number of minutes
	 * @param seconds number of seconds; the fraction is rounded to the nearest millisecond
	 */
	public MITimespan(int days, int hours, int minutes, double seconds) {
		// Every part is converted to milliseconds and the parts are summed, so mixed signs are
		// allowed. For example, (0, 25, 0, 0) gives 90,000,000 ms, which reads back as 1 day and 1
		// hour; (1, -1, 0, 0) gives 23 hours. A seconds value of 1.0005 becomes round(1000.5) =
		// 1001 ms.
		this(Duration.standardDays(days)
				.plus(Duration.standardHours(hours))
				.plus(Duration.standardMinutes(minutes))
				.plus(Math.round(seconds * 1000.0))
				.getMillis());
	}

	/**
	 * @return the length of this timespan in milliseconds.
	 */
	public long getTimespanInMilliSeconds() {
		return m_duration.getMillis();
	}

	/**
	 * @return the whole days of this timespan.
	 */
	public int getDays() {
		// The days truncate toward zero. For example, -25 hours gives -1 day with -1 hour left
		// over.
		return (int) m_duration.getStandardDays();
	}

	/**
	 * @return the hours of the day, from -23 to 23.
	 */
	public int getHours() {
		// Java's % keeps the sign of the dividend, which is what makes the fields of a negative
		// timespan negative.
		return (int) (m_duration.getStandardHours() % 24);
	}

	/**
	 * @return the minutes of the hour, from -59 to 59.
	 */
	public int getMinutes() {
		return (int) (m_duration.getStandardMinutes() % 60);
	}

	/**
	 * @return the seconds of the minute including milliseconds, greater than -60 and less than 60.
	 */
	public double getSeconds() {
		// For example, 90,500 ms gives 30.5 and -90,500 ms gives -30.5.
		return (m_duration.getMillis() % 60000L) / 1000.0;
	}

	@Override
	public int compareTo(MITimespan o) {
		return m_duration.compareTo(o.m_duration);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		return m_duration.equals(((MITimespan) o).m_duration);
	}

	@Override
	public int hashCode() {
		return m_duration.hashCode();
	}

	/**
	 * @return the ISO 8601 duration form, e.g. {@code PT90.5S}.
	 */
	@Override
	public String toString() {
		// Duration prints only seconds, so the normalised days and hours do not appear in the
		// text.
		return m_duration.toString();
	}
}
