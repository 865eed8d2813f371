package com.zalberio.midev.unit;

import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.PublicAPI;

import java.io.Serializable;

/**
 * Represents a distance or length. Distances or lengths
 * consist of two parts: the distance value and the distance unit.
 * For example, "10 kilometers" (also "10 km"). In this example,
 * "10" is the value and "kilometers" or "km" is the distance unit.
 *
 * @see LinearUnit
 */
@PublicAPI
public final class Length implements Serializable, Comparable<Length> {

    /**
     * The unit of this distance.
     */
    private final LinearUnit m_unit;

    /**
     * The value of this distance.
     */
    private final double m_value;

    /**
     * The calculation method used on this length.
     */
    private final ComputationType m_computationType;

    /**
     * Create new length unit for value and unit
     * <p>
     * By default Length is constructed with SPHERICAL ComputationType
     * </p>
     *
     * @param value the new value for the length
     * @param unit  the linear unit that this length instance will represent
     */
    public Length(final double value, final LinearUnit unit) {
        // If no computation type is given, the length is always marked SPHERICAL.
        this(value, unit, ComputationType.SPHERICAL);
    }

    /**
     * Create new length unit for value and unit
     *
     * @param value the new value for the length
     * @param unit  the linear unit that this length instance will represent
     * @param ct    the computation type for this length instance.
     */
    public Length(final double value, final LinearUnit unit, final ComputationType ct) {
        ArgumentValidator.assertNotNullReference("unit", unit);
        ArgumentValidator.assertNotNullReference("ct", ct);
        // Length values are checked against a minimum of 0. Offset is the signed linear measure.
        ArgumentValidator.assertNotOutOfRangeMinimum("value", value, 0);
        m_value = value;
        m_unit = unit;
        m_computationType = ct;
    }

    /**
     * Gets the unit of measurement of this distance.
     *
     * @return LinearUnit of this length
     * @see LinearUnit
     */
    public LinearUnit getUnit() {
        return m_unit;
    }

    /**
     * Gets the distance measure for this distance.
     * this value is only to be interpreted in the context
     * of the unit of this distance.
     *
     * @return length value
     * @see #getUnit
     */
    public double getValue() {
        return m_value;
    }

    /**
     * Get the computation type for this instance.
     *
     * @return a ComputationType value
     * @see ComputationType
     */
    public ComputationType getComputationType() {
        return m_computationType;
    }

    /**
     * Get distance measure in given distance unit. The resulting
     * distance measure will be represented in the distance unit
     * indicated by <code>unit</code>. The legal distance units
     * for this argument are defined in the
     * <code>LinearUnit</code> enumeration.
     *
     * @param unit the distance units expected in the result
     * @return the distance measure in the given unit
     * @see #getValue
     * @see LinearUnit
     */
    public double getValue(final LinearUnit unit) {
        return LinearUnit.convert(m_value, m_unit, unit);
    }

    /**
     * Test for equivalence of another distance measure with this distance
     * measure. The two distance measurement are considered
     * equivalent if their values are exactly equal after being
     * expressed in the same distance units.
     *
     * @param length - a linear measure (length or distance)
     * @return true if the two distance units are the same; false if they are different or null reference is passed
     */
    public boolean equivalent(final Length length) {
        return equivalent(length, 0.0);
    }

    /**
     * Test for equivalence of another distance measure with this distance measure, within some tolerance.
     * <p>
     * The two distance measurements are considered equivalent if ((Math.abs(length.toMeters(<i>value</i>) - this.toMeter(<i>value</i>)) &lt;= <i>tolerance</i>))
     * </p>
     *
     * @param length    - a linear meaure (length or distance)
     * @param tolerance tolerance (in meters). measurements that vary in no more than tolerance are considered equivalent
     * @return true if the two distance units are the same; false if they are different or null reference is passed
     */
    public boolean equivalent(final Length length, final double tolerance) {
        if (length == null) {
            return false;
        }
        // Both lengths are reduced to meters, so the tolerance is always a number of meters.
        final double lengthValue = (length.m_unit.getMetersPerUnit() * length.m_value);
        double thisValue = (m_unit.getMetersPerUnit() * m_value);
        return (Math.abs(lengthValue - thisValue) <= tolerance);
    }

    /**
     * Convert length measure from dimensional meters to dimensionless degrees for use with geographic coordinate
     * systems which have a dimension of degrees.
     *
     * @param length
     * @return angleMeasure
     */
    public static Angle convert(final Length length) {

        // METER_TO_DEGREE is approximately the multiplicative inverse of the great circle
        // degree constant used in Angle.convert(Angle).
        final double METER_TO_DEGREE = 8.993220293948077e-06;

        // For example, 111194.874 m * 8.99322e-06 ≈ 1.0 deg.
        final double meters = length.getValue(LinearUnit.METER);
        final double degrees = meters * METER_TO_DEGREE;
        return new Angle(degrees, AngularUnit.DEGREE);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }
        Length length = (Length) o;
        // Double.compare keeps 0.0 and -0.0 apart. Units are not converted, so 1 km and 1000 m are
        // not equal.
        if (Double.compare(length.m_value, m_value) != 0) {
            return false;
        }
        // The computation type takes part in equality and in hashCode, but not in compareTo.
        if (m_computationType != length.m_computationType) {
            return false;
        }
        if (m_unit != length.m_unit) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        {
            int result = 17;
            result = 29 * result + m_unit.hashCode();
            long temp = (m_value != 0.0d) ? Double.doubleToLongBits(m_value) : 0;
            result = 29 * result + (int) (temp ^ (temp >>> 32));
            result = 29 * result + m_computationType.hashCode();
            return result;
        }
    }

    /**
     * Convert a length to a different measurement unit. Note that the conversion factor from one linear unit to
     * another linear unit is a constant that does not make sense in the case of degrees to meters.
     *
     * @param length The length to convert
     * @param unit   The desired unit of measurement
     * @return a new length object if conversion is necessary, otherwise the input length is returned
     */
    public static Length convert(final Length length, final LinearUnit unit) {
        ArgumentValidator.assertNotNullReference("length", length);
        ArgumentValidator.assertNotNullReference("unit", unit);
        // A matching unit returns the same instance, not a copy.
        if (unit == length.getUnit()) {
            return length;
        }
        // The computation type is carried over to the new length.
        return new Length(length.getValue(unit), unit, length.getComputationType());
    }

    @Override
    public int compareTo(Length length) {
        // This length is converted into the other's unit before comparing. Because of that,
        // compareTo can return 0 for lengths that equals() treats as different.
        return Double.compare(getValue(length.getUnit()), length.getValue());
    }

    @Override
    public String toString() {
        return "Length[" + m_value + " " + m_unit + " " + m_computationType + "]";
    }
}
