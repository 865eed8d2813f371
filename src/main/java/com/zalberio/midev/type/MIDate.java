package com.zalberio.midev.type;

import com.zalberio.midev.util.PrivateAPI;
import com.zalberio.midev.util.PublicAPI;

import java.io.Serializable;
import java.util.Date;

import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.joda.time.IllegalFieldValueException;
import org.joda.time.LocalDate;
import org.joda.time.Period;
import org.joda.time.chrono.ISOChronology;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * <p>Represents an immutable date consisting of year/month/day values.</p>
 * <p>A date is based on the ISO chronoligical calendar system.  An instant of the calendar year that corresponds to a specific date (month and day) is considered to
 * start at MIDate.  In other words, an MIDate is the beginning of the day specified.</p>
 */
@PublicAPI
public final class MIDate implements Comparable<MIDate>, Serializable {
	
	/*
	 *  Actual storage/implementation is a JodaTime LocalDate
	 *  All public APIs should refer to this as an MIDate to avoid confusion with LocalDate.
	 */
	
	private final LocalDate m_date;

	/**
	 * Creates a new date using the year, month and day of month values.
	 * @param year the year.
	 * @param month ranges from 1 (January) to 12 (December) (INCLUSIVE).
	 * @param day ranges from 1 to the total number of days in the specified "month" and "year" (INCLUSIVE).
	 * @throws java.lang.IllegalArgumentException if any of the specified values are out of range.
	 */
    public MIDate(int year, int month, int day) {
    	try {
    		// The UTC ISO chronology fixes the fields so the JVM default time zone never changes
    		// which day is stored.
    		m_date = new LocalDate(year,month,day, ISOChronology.getInstanceUTC());
    	} catch (IllegalFieldValueException e) {
    		// Joda's field exception is rethrown through MIDateTimeUtils so callers see the
    		// IllegalArgumentException promised above.
    		throw MIDateTimeUtils.buildException(e);
    	}
    }

    /**
     * Takes a long value that represents millisecond value based on 1970-01-01T00:00:00Z 
     * and converts to a date (year / month / day).
     * 
     * @param milliSeconds the milliseconds value
     */
	public MIDate(long milliSeconds) {
		// The instant is read in UTC, so 86400000 gives 1970-01-02 on any host, and
		// getTimeInMilliSeconds returns the same value for a start-of-day input.
		m_date = new LocalDate(milliSeconds, ISOChronology.getInstanceUTC());
	}

	// Wraps an existing LocalDate; used by plus, minus and fromISO8601FormattedString.
	private MIDate(LocalDate date) {
		m_date = date;
	}

	/**
	 * Creates a new Date using an existing java.util.Date object.
	 * @param date The Java date object from which year / month / day are extracted and used to create this MIDate object.
	 */
	public MIDate(Date date) {
        // Joda reads the Date's year, month and day fields in the JVM default time zone, so the
        // same Date can give different days on hosts in different zones.
        m_date = LocalDate.fromDateFields(date);
	}
	
	/**
	 * Converts this date instance into a millisecond value based on 1970-01-01T00:00:00Z.
	 * If the date represents {@code 1970-01-02} then value should be {@code 86400000 = 24 * 60 * 60 * 1000}
	 * @return Millisecond Value.
	 */
	public long getTimeInMilliSeconds(){
        // Start of day in UTC is the inverse of the long constructor. For example, 1970-01-02
        // gives 86400000.
        return DateTimeUtils.getInstantMillis(this.m_date.toDateTimeAtStartOfDay(DateTimeZone.UTC));
	}

	/**
	 * Returns the year of this date.
	 * @return year value.
	 */
	public int getYear() {
		return m_date.getYear();
	}

	/**
	 * Note that the {@link #getMonth()} spans from 1 - 12 where 1 is January and 12 is December.
	 * @return The month of year.
	 */
	public int getMonth() {
		return m_date.getMonthOfYear();
	}

	/**
	 * Returns the day of the month, where the 1st day of the month is 1.
	 *
	 * @return day of month.
	 */
	public int getDay() {
		return m_date.getDayOfMonth();
	}

	/**
	 * The hashCode of an MIDate is based on the hashcode of the valid components of this type: month/day/year.
	 * @return the hashcode integer.
	 */
	public int hashCode(){
		return m_date.hashCode();
	}

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// An exact class check is used; the class is final, so no subclass can break symmetry.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		MIDate miDate = (MIDate) o;
		return m_date.equals(miDate.m_date);
	}


	/**
	 * <p>Compares two dates returning:
	 * <pre>
	 *     LessThan:     -1
	 *     Equal:         0
	 *     Greater Than:  1
	 * </pre>
	 * </p>
	 * @param o The date to compare against "this"
	 * @return The comparison result.
	 */
	@Override
	public int compareTo(MIDate o) {
		// Ordering is chronological. A null argument throws NullPointerException.
		return m_date.compareTo(o.m_date);
	}

	/**
	 * Adds the timespan to this date using standard calendar leap year semantics.
	 * @param ts a timespan object
	 * @return the resulting date.
	 */
	public MIDate plus(MITimespan ts){
		// LocalDate has no time fields, so Joda ignores the hours, minutes and seconds in this
		// period and only the days move the date. Seconds are cast to int, which drops any
		// fraction.
		return new MIDate( m_date.plus(
				new Period(
						0, 0, 0,
						ts.getDays(),
						ts.getHours(),
						ts.getMinutes(),
						((int)ts.getSeconds()),
						0)));
	}

	/**
	 * Subtracts the timespan from this date using standard calendar leap year semantics.
	 * @param ts a timespan object
	 * @return the resulting date.
	 */
	public MIDate minus(MITimespan ts){
		// This mirrors plus: only the day count changes the date.
		return new MIDate( m_date.minus(
				new Period(
						0, 0, 0,
						ts.getDays(),
						ts.getHours(),
						ts.getMinutes(),
						((int)ts.getSeconds()),
						0)));

	}

	/**
	 * Returns a standard american date format of {@code month/day/year}.
	 * Internally there are no space characters.
	 * @return month/day/year text
	 */
	public String toString(){
		StringBuilder sb = new StringBuilder();
		// There is no zero padding, so 1970-01-02 prints as 1/2/1970. Use toISO8601FormattedString
		// for a fixed-width form.
		sb.append(getMonth()).append('/');
		sb.append(getDay()).append('/');
		sb.append(getYear());
		return sb.toString();
	}

	/**
	 * Formats this date using a Joda-Time pattern; a null pattern falls back to {@link #toString()}.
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
			return fmt.print(this.m_date);
		}
	}

	/**
	 * <p>Returns an ISO 8601 Format Date Formatted String such as {@code YYYY-MM-DD} where</p>
	 * <ul>
	 *     <li>{@code YYYY} = year</li>
	 *     <li>{@code MM}   = month or 2-digit number with a leading zero when necessary</li>
	 *     <li>{@code DD}   = day or 2-digit number with a leading zero when necessary</li>
	 * </ul>
	 * @return the ISO formatted string.
	 *
	 */
	@PrivateAPI
	public String toISO8601FormattedString(){
		return ISODateTimeFormat.date().print(this.m_date);
	}


	/**
	 * Constructs a MIDate from an ISO8601 FOrmatted date string.
	 *  uses {@code YYYY-MM-DD} to construct an MIDate.
	 * @param dateString the {@code YYYY-MM-DD} formatted string
	 * @return the MIDate instance.
	 */
	@PrivateAPI
	public static MIDate fromISO8601FormattedString(String dateString){
		// Malformed text or an out-of-range field makes Joda throw IllegalArgumentException.
		final LocalDate date = ISODateTimeFormat.dateParser().parseLocalDate(dateString);
		return new MIDate(date);
	}

	
}
