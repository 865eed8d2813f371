package com.zalberio.midev.unit;

/**
 * Each constant pairs a distance unit with a time unit, and conversion handles the two parts
 * separately.
 */
public enum VelocityUnit {
    MPH(LinearUnit.MILE, TimeUnit.HOUR),
    KPH(LinearUnit.KILOMETER, TimeUnit.HOUR),
    MTPS(LinearUnit.METER, TimeUnit.SECOND),
    MTPM(LinearUnit.METER, TimeUnit.MINUTE);

    private final LinearUnit m_linearUnit;
    private final TimeUnit m_timeUnit;

    /**
     * Initializes a VelocityUnit object with the specified distance and time value
     */
    VelocityUnit(LinearUnit distanceUnit, TimeUnit timeUnit){
        m_linearUnit = distanceUnit;
        m_timeUnit = timeUnit;
    }

    public LinearUnit getLinearUnit() {
        return m_linearUnit;
    }

    public TimeUnit getTimeUnit() {
        return m_timeUnit;
    }

    /**
     * Converts from one Velocity unit into another Velocity unit.
     *
     * @param value    The velocity value in the units of {@code fromUnit}.
     * @param fromUnit A VelocityUnit to convert from.
     * @param toUnit   A VelocityUnit to convert to.
     * @return The equivalent value in the units of {@code toUnit}.
     */
    public static double convert(double value, VelocityUnit fromUnit, VelocityUnit toUnit) {
        double result = value;
        // The time units are swapped on purpose because time is in the denominator. For example,
        // 60 per minute becomes 1 per second: 60 * (1 / 60) = 1, and 1 per second becomes 60 per
        // minute.
        result = TimeUnit.convert(result, toUnit.getTimeUnit(), fromUnit.getTimeUnit());
        // The distance part converts in the normal direction, from the source distance unit to the
        // target distance unit.
        result = LinearUnit.convert(result, fromUnit.getLinearUnit(), toUnit.getLinearUnit());
        return result;
    }
}
