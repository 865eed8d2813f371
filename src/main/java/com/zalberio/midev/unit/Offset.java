package com.zalberio.midev.unit;

import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.PublicAPI;

import java.io.Serializable;

/**
 * An Offset represents a linear measure used to translate coordinates.
 *
 * @see LinearUnit
 */
@PublicAPI
public final class Offset implements Serializable {

    /**
     * This Offset's unit of linear measurement.
     */
    private final LinearUnit m_unit;

    /**
     * This Offset's translation value for this Offset's given unit of measurement.
     */
    private final double m_value;

    /**
     * Creates an new instance of an Offset for the given translation value and
     * unit of linear measurement.
     *
     * @param value the distance interval that this instance will translate points
     * @param unit  the linear units associated with the offset.
     */
    public Offset(final double value, final LinearUnit unit) {
        // The value may be negative because an offset is a signed translation. Only the unit is
        // required.
        ArgumentValidator.assertNotNullReference("unit", unit);
        m_value = value;
        m_unit = unit;
    }

    /**
     * Get the linear unit that this instance represents.
     *
     * @return m_unit the linear unit that this instance represents.
     * @see LinearUnit
     */
    public LinearUnit getUnit() {
        return m_unit;
    }

    /**
     * Get the translation value for the measure of distance.
     *
     * @return the translation value for the measure of distance.
     * @see #getUnit
     */
    public double getValue() {
        return m_value;
    }

    /**
     * Return the distance value of this Offset in the provided LinearUnits of measurement.
     *
     * @param unit the linear unit used for conversion.
     * @return the distance offset for this value using the provided unit type.
     * @see LinearUnit
     */
    public double getValue(final LinearUnit unit) {
        // Conversion keeps the sign. For example, -2 FOOT in INCH gives -24.
        return LinearUnit.convert(m_value, m_unit, unit);
    }

    /**
     * Test for equivalence of another distance measure with this distance
     * measure. The two distance measurement are considered
     * equivalent if their values are exactly equal after being
     * expressed in the same distance units.
     *
     * @param offset - a linear offset measure
     * @return true if the two distance units are the same; false if they are different or null reference is passed
     */
    public boolean equivalent(final Offset offset) {
        return equivalent(offset, 0.0);
    }

    /**
     * Test for equivalence of another distance measure with this distance measure, within some tolerance.
     * <p>
     * The two distance measurements are considered equivalent if ((Math.abs(offset.valueInMeters - this.valueInMeters) &lt;=
     * <i>tolerance</i>))
     * </p>
     *
     * @param offset    - a linear offset measure
     * @param tolerance tolerance (in meters). measurements that vary in no more than tolerance are considered equivalent
     * @return true if the two distance units are the same; false if they are different or null reference is passed
     */
    public boolean equivalent(final Offset offset, final double tolerance) {
        if (offset == null) {
            return false;
        }
        // Both offsets are reduced to meters, so the tolerance is a number of meters, and signs
        // take part in the difference.
        final double offsetValue = (offset.m_unit.getMetersPerUnit() * offset.m_value);
        final double thisValue = (m_unit.getMetersPerUnit() * m_value);
        return (Math.abs(offsetValue - thisValue) <= tolerance);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }
        Offset offset = (Offset) o;
        // Double.compare keeps 0.0 and -0.0 apart and treats NaN as equal to NaN. Units are not
        // converted here.
        if (Double.compare(offset.m_value, m_value) != 0) {
            return false;
        }
        if (m_unit != offset.m_unit) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        {
            int result = 17;
            result = 29 * result + m_unit.hashCode();
            // Both zeros hash to 0. This stays consistent with equals(), which keeps 0.0 and -0.0
            // apart.
            long temp = (m_value != 0.0d) ? Double.doubleToLongBits(m_value) : 0;
            result = 29 * result + (int) (temp ^ (temp >>> 32));
            return result;
        }
    }

    /**
     * Convert an offset to a different measurement unit. Note that the conversion factor from one linear unit to
     * another linear unit is a constant that does not make sense in the case of degrees to meters.
     *
     * @param offset The offset
     * @param unit   The desired unit of measurement
     * @return a new offset object if conversion is necessary, otherwise the input offset is returned
     */
    public static Offset convert(final Offset offset, final LinearUnit unit) {
        ArgumentValidator.assertNotNullReference("offset", offset);
        ArgumentValidator.assertNotNullReference("unit", unit);
        // A matching unit returns the same instance, not a copy.
        if (unit == offset.getUnit()) {
            return offset;
        }
        return new Offset(offset.getValue(unit), unit);
    }
}
