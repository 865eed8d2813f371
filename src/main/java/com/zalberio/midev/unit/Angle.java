package com.zalberio.midev.unit;

import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.PublicAPI;

import java.io.Serializable;

/**
 * Represents an angular measure. An angular measure represented
 * by this class has two elements: the value and the unit.
 * The most common unit of angular measurement is degrees.
 * An example of an angular measure in degrees is "60 deg".
 * In this example, "60" is the value and "deg" is the unit.
 *
 * @see AngularUnit
 */
@PublicAPI
public final class Angle implements Serializable {

    /**
     * The unit for this angular measure.
     */
    private final AngularUnit m_unit;

    /**
     * The value (in the unit of this measure) for this angular measure.
     */
    private final double m_value;

    /**
     * 111194.87428468118 indicates the number of meters which 1 degree represents.
     */
    final static double GREAT_CIRCLE_DEGREE_AS_METER = 111194.87428468118;

    /**
     * Create new instance of the angular measure with give value and unit.
     *
     * @param value - angle value
     * @param unit  - unit
     */
    public Angle(final double value, final AngularUnit unit) {
        // The unit is required because every conversion and the hash code read it. Any value is
        // accepted, including negative values and values beyond 360.
        ArgumentValidator.assertNotNullReference("unit", unit);
        m_value = value;
        m_unit = unit;
    }

    /**
     * Gets the unit of measurement of this angular measure.
     *
     * @return angular unit
     * @see AngularUnit
     */
    public AngularUnit getUnit() {
        return m_unit;
    }

    /**
     * Gets the angular measure for this angular measure.
     * This value is only to be interpreted in the context
     * of the unit of this angular measure.
     *
     * @return angle
     * @see #getUnit
     */
    public double getValue() {
        return m_value;
    }

    /**
     * Get angular measure in given angular unit. The resulting
     * angular measure will be represented in the angular unit
     * indicated by <code>au</code>. The legal angular units
     * for this argument are the values of the
     * <code>AngularUnit</code> enumeration.
     *
     * @param au the angular unit expected in the result
     * @return the angular measure in the given unit
     * @see #getValue
     * @see AngularUnit
     */
    public double getValue(final AngularUnit au) {
        // This converts through degrees. For example, 90 DEGREE in RADIAN gives 90 * (1 /
        // 57.2957795...) ≈ 1.5708.
        return AngularUnit.convert(m_value, m_unit, au);
    }

    /**
     * Gets the normalized value of this angle. An angle
     * is considered to be normalized if its value lies
     * between 0 and 360 degrees. Any angle value not between
     * these bounds can be normalized by repeatedly adding or
     * subtracting the maximum value (360 degrees) until the
     * value falls between the minimum value and the maximum
     * value (inclusive of the minimum and exclusive of the
     * maximum).  The value of this angle will be normalized
     * if this angle has a value outside of the range
     * {0, 360}. Otherwise, the value returned in the result
     * will be the value of this angle (as if the value of
     * this angle has been normalized with no effect).
     *
     * @return the normalized value of this angle
     */
    public double getNormalizedValue() {
        // Normalisation happens in degrees so the 360 bound does not depend on the unit.
        double value = getValue(AngularUnit.DEGREE);
        // An exact 360 falls through unchanged, so the upper bound is inclusive here. Values
        // already inside [0, 360] are returned as they are.
        if (value < 0.0 || value > 360.0) {
            // The Java % operator keeps the sign of the dividend. For example, 725 gives 5 and -30
            // gives -30.
            value %= 360;
            if (value < 0.0) {
                // This moves a negative remainder into range. For example, -30 + 360 = 330.
                value += 360;
            }
        }
        // The result is expressed in this angle's own unit, not in degrees.
        return AngularUnit.convert(value, AngularUnit.DEGREE, m_unit);
    }

    /**
     * Gets the normalized angular measure when this angular
     * measure is expressed in the given angular unit. See
     * {@link #getNormalizedValue} for a more detailed
     * explanation of angular normalization.
     *
     * @param unit The angular unit of the normalized value. This argument
     *             must not be null.
     * @return the normalized angular measure in the given unit
     * @see #getNormalizedValue
     */
    public double getNormalizedValue(final AngularUnit unit) {
        ArgumentValidator.assertNotNullReference("unit", unit);
        // getNormalizedValue() already returns a value in m_unit, so the conversion here starts
        // from m_unit.
        return AngularUnit.convert(getNormalizedValue(), m_unit, unit);
    }

    /**
     * Test for equivalence of another angular measure with this angular
     * measure. The two angular measurement are considered
     * equivalent if their values are exactly equal after being
     * expressed in the same angular units.
     *
     * @param angle - an angular measure
     * @return true if the two angular units are the same; false if they are different or null reference is passed
     */
    public boolean equivalent(final Angle angle) {
        // A zero tolerance means the degree values must match exactly after conversion. Rounding
        // in the conversion can make an angle fail to match the same angle given in another unit.
        return equivalent(angle, 0.0);
    }

    /**
     * Test for equivalence of another angular measure with this angular measure within given tolerance. The two
     * angular measures are considered equivalent if their degree values differ by no more than the tolerance.
     *
     * @param angle     - an angular measure
     * @param tolerance - the maximum allowed difference in degrees
     * @return true if the two angular units are the same; false if they are different or null reference is passed
     */
    public boolean equivalent(final Angle angle, double tolerance) {
        if (angle == null) {
            return false;
        }
        // Both values are compared in degrees, so the tolerance is always a number of degrees,
        // whatever the units of the two angles.
        return (Math.abs(angle.getValue(AngularUnit.DEGREE) -
                getValue(AngularUnit.DEGREE)) <= tolerance);
    }


    /**
     * Convert angle measure from dimensional degrees to dimensionless meters for use with spherical coordinate systems
     * which also have a dimension of meters.
     *
     * @param angle
     * @return angleMeasure
     */
    public static Length convert(final Angle angle) {

        // The great circle constant is used to convert the degrees to meters.
        final double degrees = angle.getValue(AngularUnit.DEGREE);
        // For example, 90 deg gives 90 * 111194.874... ≈ 10007538.7 m. The Length constructor
        // takes a minimum of 0, so a negative angle fails there.
        final double meters = degrees * GREAT_CIRCLE_DEGREE_AS_METER;
        return new Length(meters, LinearUnit.METER);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }
        Angle angle = (Angle) o;
        // Double.compare treats 0.0 and -0.0 as different and treats NaN as equal to NaN. Unlike
        // equivalent(), equality does not convert units, so 1 deg and 60 min are not equal.
        if (Double.compare(angle.m_value, m_value) != 0) {
            return false;
        }
        if (m_unit != angle.m_unit) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 29 * result + m_unit.hashCode();
        // Both zeros hash to 0. Equal objects still get equal hashes because equals() already
        // keeps 0.0 and -0.0 apart.
        long temp = (m_value != 0.0d) ? Double.doubleToLongBits(m_value) : 0;
        result = 29 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "Angle[" + m_value + " " + m_unit + "]";
    }
}
