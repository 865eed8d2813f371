package com.zalberio.midev.unit;

import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.PrivateAPI;
import com.zalberio.midev.util.PublicAPI;

/**
 * Enumeration of time units.
 *
 */
@PublicAPI
public enum TimeUnit {
    /**
     * A millisecond (one-thousandth of a second).
     */
    MILLISECOND(0.001, "msec", "millisecond"),
    /**
     * Represents one second.
     */
    SECOND(1, "sec", "second"),
    /**
     * Represents sixty seconds, or one minute.
     */
    MINUTE(60, "min", "minute"),
    /**
     * Represents 3600 seconds, or one hour.
     */
    HOUR(3600, "hr", "hour"),
    /**
     * Represents 86400 seconds, or one day.
     */
    DAY(86400, "day", "day"),
    /**
     * Represents 7 days, or one week.
     */
    WEEK(604800, "week", "week");

    /**
     * Number of seconds per unit.
     */
    private final double m_secondsPerUnit;
    private final String m_mapInfoCode;
    private final String m_displayName;

    /**
     * Every unit is stored as seconds per unit, so any two units convert through the ratio of
     * these numbers.
     */
    TimeUnit(double secondsPerUnit, String mapInfoCode, String displayName) {
        this.m_secondsPerUnit = secondsPerUnit;
        this.m_mapInfoCode = mapInfoCode;
        this.m_displayName = displayName;
    }

    public double getSecondsPerUnit() {
        return m_secondsPerUnit;
    }

    @PrivateAPI
    public String getMapInfoCode() {
        return m_mapInfoCode;
    }

    @PrivateAPI
    public String getDisplayName() {
        return m_displayName;
    }

    /**
     * Converts a quantity of one type of unit into a quantity of a second type of unit.
     * @param time			An quantity in the units of {@code fromUnit}.
     * @param fromUnit		TimeUnit enumeration to convert from.
     * @param toUnit		TimeUnit enumeration to convert to.
     * @return				Equivalent quantity of {@code time} in units of {@code toUnit}.
     */
    public static double convert(double time, TimeUnit fromUnit, TimeUnit toUnit) {
        ArgumentValidator.assertNotNullReference("fromUnit", fromUnit);
        ArgumentValidator.assertNotNullReference("toUnit", toUnit);
        // When the units are equal, the value is returned unchanged without any floating-point
        // rounding.
        double result = time;
        if (fromUnit != toUnit) { // If they're the same, why convert?
            // For example, 2 hours to minutes gives 2 * (3600 / 60) = 120, and 1500 msec to
            // seconds gives 1.5.
            result = time * (fromUnit.m_secondsPerUnit / toUnit.m_secondsPerUnit);
        }
        return result;
    }

    /**
     * INTENDED FOR INTERNAL USE ONLY.
     * Converts a String enumeration representation used by MapInfo.IO
     * to the appropriate TimeUnit.
     * @param code A MapInfo String code (accepts abbreviations like "msec" and "min")
     * @return The TimeUnit that maps to {@code code}. Returns null if the {@code code} is not a TimeUnit equivalent
     */
    @PrivateAPI
    public static TimeUnit getFromMapInfoCode(String code) {
        ArgumentValidator.assertNotNullReference("code", code);
        // Both lookups normalize the same way, so "  Min " matches MINUTE by its code.
        String trimmedCode = trim(code);

        for (TimeUnit timeUnit : values()) {
            if (trimmedCode.equals(timeUnit.m_mapInfoCode)) {
                return timeUnit;
            }
        }
        // An unknown code returns null rather than throwing, so callers must check the result.
        return null;
    }

    /**
     * INTENDED FOR INTERNAL USE ONLY.
     * Converts a String enumeration representation used by MapInfo.IO
     * like "Millisecond", "Second", or "Day" to the appropriate TimeUnit.
     * @param code a MapInfo String code like "Day" or "Millisecond".
     * @return The TimeUnit that maps to {@code code}. Returns null if the {@code code} is not a TimeUnit equivalent
     */
    @PrivateAPI
    public static TimeUnit getFromDisplayName(String code) {
        // This matches against display names, not codes; "Day" works for both lookups because DAY
        // uses "day" for each, while "hour" only matches here.
        ArgumentValidator.assertNotNullReference("code", code);
        String trimmedCode = trim(code);

        for (TimeUnit timeUnit : values()) {
            if (trimmedCode.equals(timeUnit.m_displayName)) {
                return timeUnit;
            }
        }
        return null;
    }

    private static String trim(String inputString) {
        // Lower-casing uses the default locale, as in PaperUnit's lookup.
        return inputString.trim().replaceAll("\\s+", " ").toLowerCase();
    }
}
