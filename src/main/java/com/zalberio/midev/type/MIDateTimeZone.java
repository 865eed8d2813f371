package com.zalberio.midev.type;

import com.zalberio.midev.util.PublicAPI;

import java.io.Serializable;
import java.util.TimeZone;

/**
 * Represents an immutable date and time of day in a given time zone. The date and time fields are the
 * local ones of that zone.
 */
@PublicAPI
public final class MIDateTimeZone implements Serializable {

	private static final long serialVersionUID = 1L;

	private final MIDateTime m_dateTime;

	private final TimeZone m_timeZone;

	/**
	 * @param dateTime the local date and time in the zone
	 * @param timeZone the time zone; it is copied
	 */
	public MIDateTimeZone(MIDateTime dateTime, TimeZone timeZone) {
		m_dateTime = dateTime;
		// TimeZone is mutable (setID, setRawOffset), so a private copy keeps this object immutable
		// against later changes by the caller.
		m_timeZone = (TimeZone) timeZone.clone();
	}

	/**
	 * @return the local date and time, without the zone.
	 */
	public MIDateTime getDateTime() {
		return m_dateTime;
	}

	/**
	 * @return a copy of the time zone.
	 */
	public TimeZone getTimeZone() {
		// A copy is returned so that callers cannot change the zone held here.
		return (TimeZone) m_timeZone.clone();
	}

	public int getYear() {
		return m_dateTime.getYear();
	}

	public int getMonth() {
		return m_dateTime.getMonth();
	}

	public int getDay() {
		return m_dateTime.getDay();
	}

	public int getHour() {
		return m_dateTime.getHour();
	}

	public int getMinute() {
		return m_dateTime.getMinute();
	}

	public double getSeconds() {
		return m_dateTime.getSeconds();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		final MIDateTimeZone other = (MIDateTimeZone) o;
		// Only the raw offset and the ID are compared, not the daylight saving rules.
		return m_dateTime.equals(other.m_dateTime) && m_timeZone.getRawOffset() == other.m_timeZone.getRawOffset()
				&& m_timeZone.getID().equals(other.m_timeZone.getID());
	}

	@Override
	public int hashCode() {
		// Equal objects share a date time and a raw offset, so this hash agrees with equals.
		return 31 * m_dateTime.hashCode() + m_timeZone.getRawOffset();
	}

	@Override
	public String toString() {
		return m_dateTime.toString() + ' ' + m_timeZone.getID();
	}
}
