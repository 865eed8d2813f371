package com.zalberio.midev.unit;

import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.PublicAPI;

import java.io.Serializable;

/**
 * Represents an area. Areas consist of two parts: the area value and the area unit.
 * An example of an area is "10 square kilometers" (also "10 km^2").
 * In this example, "10" is the area value and "square kilometers" is the area unit.
 *
 * @see AreaUnit
 */
@PublicAPI
public final class Area implements Serializable {

    /**
     * The unit of this area.
     */
    private final AreaUnit m_unit;

    /**
     * The value of this area.
     */
    private final double m_value;

    /**
     * The calculation method used on this area.
     */
    private final ComputationType m_computationType;

    /**
     * Create new area unit for value and unit
     * <p>
     * By Default Area is constructed with SPHERICAL Computation Type
     * </p>
     *
     * @param value - area unit value
     * @param unit  - area unit
     */
    public Area(final double value, final AreaUnit unit) {
        // If no computation type is given, the area is always marked SPHERICAL.
        this(value, unit, ComputationType.SPHERICAL);
    }

    /**
     * Create new area unit for value, unit and computation type
     *
     * @param value           - area unit value
     * @param unit            - area unit
     * @param computationType - area calculation type
     */
    public Area(final double value, final AreaUnit unit, final ComputationType computationType) {
        ArgumentValidator.assertNotNullReference("unit", unit);
        ArgumentValidator.assertNotNullReference("ct", computationType);
        // Area values are checked against a minimum of 0. Angle and Offset apply no such check.
        ArgumentValidator.assertNotOutOfRangeMinimum("value", value, 0);
        m_value = value;
        m_unit = unit;
        m_computationType = computationType;
    }

    /**
     * Gets the unit of measurement of this area.
     *
     * @return area unit
     */
    public AreaUnit getUnit() {
        return m_unit;
    }

    /**
     * Gets the area measure for this area.
     * <p>
     * this value is only to be interpreted in the context
     * of the unit of this area.
     * </p>
     *
     * @return area value
     * @see #getUnit
     */
    public double getValue() {
        return m_value;
    }

    /**
     * Get area measure in given area unit. The resulting
     * area measure will be represented in the area unit
     * indicated by <code>areaUnit</code>.
     * <p>
     * This method converts from the area's unit to <code>areaUnit</code>
     * by using
     * <br><br>
     * <b>convertedValue = m_value * (m_unit.getSquareMetersPerUnit() / areaUnit.getSquareMetersPerUnit())</b>
     * </p>
     *
     * @param areaUnit the area unit expected in the result
     * @return the area measure in the given unit
     * @see #getValue
     */
    public double getValue(final AreaUnit areaUnit) {

        ArgumentValidator.assertNotNullReference("unit", areaUnit);
        double val = m_value;
        if (m_unit != areaUnit) {
            // Both units are reduced to square meters. For example, 2 HECTARE in ACRE gives 2 *
            // 10000 / 4046.8564224 ≈ 4.942.
            val = m_value * (m_unit.getSquareMetersPerUnit() / areaUnit.getSquareMetersPerUnit());
        }
        return val;
    }

    /**
     * Gets the computation type of this Area.
     *
     * @return a ComputationType value
     */
    public ComputationType getComputationType() {
        return m_computationType;
    }

    @Override
    public boolean equals(final Object o) {

        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }
        Area area = (Area) o;
        if (Double.compare(area.m_value, m_value) != 0) {
            return false;
        }
        //noinspection RedundantIfStatement
        if (m_computationType != area.m_computationType) {
            return false;
        }
        if (m_unit != area.m_unit) {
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
            result = 29 * result + m_computationType.hashCode();
            return result;
        }
    }
}
