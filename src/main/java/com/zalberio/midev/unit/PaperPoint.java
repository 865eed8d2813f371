package com.zalberio.midev.unit;

import com.zalberio.midev.util.ArgumentValidator;

import java.io.Serializable;
import java.util.Objects;

/**
 * Represents a point to be referenced by paper components.
 */
public final class PaperPoint implements Serializable {

    private final double m_x;
    private final double m_y;

    private final PaperUnit m_unit;

    /**
     * Constructs a new PaperPoint object.
     * @param x the horizontal X value.
     * @param y the vertical Y value.
     * @param unit the units of {@code x} and {@code y}.
     */
    public PaperPoint(double x, double y, PaperUnit unit) {
        // Coordinates are not range-checked; negative and zero values are valid positions.
        ArgumentValidator.assertNotNullReference("unit", unit);
        this.m_unit = unit;
        this.m_x = x;
        this.m_y = y;
    }

    public PaperUnit getUnit() {
        return m_unit;
    }

    public double getX() {
        return m_x;
    }

    public double getY() {
        return m_y;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PaperPoint that = (PaperPoint) o;
        // Double.compare makes NaN coordinates equal to each other and distinguishes -0.0 from
        // 0.0.
        return Double.compare(that.m_x, m_x) == 0 &&
                Double.compare(that.m_y, m_y) == 0 &&
                m_unit == that.m_unit;
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes each double, and Double.hashCode is consistent with Double.compare,
        // so it agrees with equals.
        return Objects.hash(m_x, m_y, m_unit);
    }

    /**
     * Converts a PaperPoint to a specified PaperUnit.
     * @param point a point object.
     * @param desiredUnit the desired unit of the resulting PaperPoint object.
     * @param dotsPerInch how many dots/pixels per inch, if the desired unit is PIXEL.
     * @return a converted PaperPoint object.
     * It is not necessary to have a value for {@code dotsPerInch} in the event that the desired unit is
     * not PIXEL. In addition, in the event that {@code point} is already in the desired unit, it will
     * be returned without conversion. The supplied {@code dotsPerInch} value, if any, is thus redundant.
     */
    public static PaperPoint convert(PaperPoint point, PaperUnit desiredUnit, Integer dotsPerInch) {
        ArgumentValidator.assertNotNullReference("point", point);
        ArgumentValidator.assertNotNullReference("unit", desiredUnit);
        // Returning the same immutable instance is enough here and lets a null dotsPerInch pass
        // when no conversion is needed.
        if (desiredUnit == point.m_unit) {
            return point;
        }
        // X and Y are converted independently with the same factor; a PIXEL source or target needs
        // dotsPerInch.
        double newX = PaperUnit.convert(point.getX(), point.getUnit(), desiredUnit, dotsPerInch);
        double newY = PaperUnit.convert(point.getY(), point.getUnit(), desiredUnit, dotsPerInch);
        return new PaperPoint(newX, newY, desiredUnit);
    }
}
