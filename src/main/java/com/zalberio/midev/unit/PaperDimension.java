package com.zalberio.midev.unit;

import com.zalberio.midev.util.ArgumentValidator;

import java.io.Serializable;

/**
 * Represents a rectangle of arbitrary size to be rendered on paper.
 * @see PaperUnit
 */
public final class PaperDimension implements Serializable {

    private final double m_width;
    private final double m_height;
    private final PaperUnit m_unit;

    /**
     * Constructs a new PaperDimension.
     * @param width the width of the component, in the units specified by {@code unit}.
     * @param height the height of the component, in the units specified by {@code unit}.
     * @param unit the units used by {@code width} and {@code height}.
     */
    public PaperDimension(double width, double height, PaperUnit unit) {
        ArgumentValidator.assertNotNullReference("unit", unit);
        // Width and height must be strictly positive in every unit, so a dimension can never be
        // empty or inverted; NaN passes these checks because NaN <= 0 is false.
        if (width <= 0) {
            throw new IllegalArgumentException("Width must be greater than 0: " + width);
        }
        if (height <= 0) {
            throw new IllegalArgumentException("Height must be greater than 0: " + height);
        }
        m_width = width;
        m_height = height;
        m_unit = unit;
    }

    public double getWidth() {
        return m_width;
    }

    public double getHeight() {
        return m_height;
    }

    public PaperUnit getUnit() {
        return m_unit;
    }

    /**
     * Convert between PaperUnits.
     * @param dimension a dimension object.
     * @param desiredUnit the desired unit of the resulting PaperDimension object.
     * @param dotsPerInch how many dots/pixels per inch, if the desired unit is PIXEL.
     * @return a converted PaperDimension object.
     * It is not necessary to have a value for {@code dotsPerInch} in the event that the desired unit is
     * not PIXEL. In addition, in the event that {@code dimension} is already in the desired unit, it will
     * be returned without conversion. The supplied {@code dotsPerInch} value, if any, is thus redundant.
     */
    public static PaperDimension convert(PaperDimension dimension, PaperUnit desiredUnit, Integer dotsPerInch) {
        ArgumentValidator.assertNotNullReference("dimension", dimension);
        ArgumentValidator.assertNotNullReference("unit", desiredUnit);
        // Identity comparison is enough for enum constants; returning the same instance skips
        // conversion and ignores dotsPerInch, which may then be null.
        if (desiredUnit == dimension.m_unit) {
            return dimension;
        }
        // Both sides go through the same conversion, so a PIXEL target needs a non-null
        // dotsPerInch, and a very small result can still trip the positive-size check in the
        // constructor.
        double newWidth = PaperUnit.convert(dimension.m_width, dimension.m_unit, desiredUnit, dotsPerInch);
        double newHeight = PaperUnit.convert(dimension.m_height, dimension.m_unit, desiredUnit, dotsPerInch);
        return new PaperDimension(newWidth, newHeight, desiredUnit);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PaperDimension that = (PaperDimension) o;

        // Double.compare treats NaN as equal to NaN and -0.0 as different from 0.0, unlike ==,
        // which keeps equals reflexive for NaN.
        if (Double.compare(that.m_height, m_height) != 0) {
            return false;
        }
        if (Double.compare(that.m_width, m_width) != 0) {
            return false;
        }
        if (m_unit != that.m_unit) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        long temp;
        // Positive zero is mapped to 0L; -0.0 hashes from its own bits, which matches equals
        // treating -0.0 and 0.0 as unequal.
        temp = m_width != +0.0d ? Double.doubleToLongBits(m_width) : 0L;
        int result = (int) (temp ^ (temp >>> 32));
        temp = m_height != +0.0d ? Double.doubleToLongBits(m_height) : 0L;
        result = 29 * result + (int) (temp ^ (temp >>> 32));
        result = 29 * result + m_unit.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "PaperDimension{" +
                "m_width=" + m_width +
                ", m_height=" + m_height +
                ", m_unit=" + m_unit +
                '}';
    }
}
