package com.zalberio.midev.unit;

import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.PublicAPI;

import java.io.Serializable;

/**
 * Represents a run of measurable distance to be rendered on paper.
 * @see PaperUnit
 */
@PublicAPI
public final class PaperLength implements Serializable {

    private final PaperUnit m_unit;
    /**
     * Unlike the unit, the value is not declared final, although nothing in this class reassigns
     * it after construction.
     */
    private double m_value;

    /**
     * Constructs a new PaperLength object.
     * @param value the length, in the units specified by {@code unit}.
     * @param unit the units used by {@code value}.
     */
    public PaperLength(double value, PaperUnit unit) {
        // Only the unit is checked; any value is accepted, including zero, negatives and NaN.
        ArgumentValidator.assertNotNullReference("unit", unit);
        this.m_unit = unit;
        this.m_value = value;
    }

    public PaperUnit getUnit() {
        return m_unit;
    }

    public double getValue() {
        return m_value;
    }

    /**
     * Gets the length in the selected unit.
     * @param desiredUnit the desired unit of the resulting value.
     * @param dotsPerInch how many dots/pixels per inch, if the desired unit is PIXEL.
     * @return a converted double measurement.
     * It is not necessary to have a value for {@code dotsPerInch} in the event that the desired unit is
     * not PIXEL. In addition, in the event that the desired unit is already contained by this PaperLength
     * object, the value returned is not converted. The supplied {@code dotsPerInch} value, if any, is thus
     * redundant.
     */
    public double getValue(PaperUnit desiredUnit, Integer dotsPerInch) {
        ArgumentValidator.assertNotNullReference("unit", desiredUnit);
        // When desiredUnit equals m_unit, PaperUnit.convert returns the value unchanged and
        // dotsPerInch may be null; otherwise a PIXEL source or target requires it.
        return PaperUnit.convert(m_value, m_unit, desiredUnit, dotsPerInch);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PaperLength that = (PaperLength) o;
        if (Double.compare(that.m_value, m_value) != 0) {
            return false;
        }
        // m_unit is never null after construction, so this reduces to enum identity.
        return m_unit != null ? m_unit.equals(that.m_unit) : that.m_unit == null;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = m_unit != null ? m_unit.hashCode() : 0;
        // Positive zero is hashed as 0L, while -0.0 keeps its own bits, in line with
        // Double.compare in equals.
        temp = m_value != +0.0d ? Double.doubleToLongBits(m_value) : 0L;
        result = 29 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "PaperLength: " + m_value + ' ' + m_unit;
    }
}
