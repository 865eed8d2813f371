package com.zalberio.midev.unit;

import com.zalberio.midev.util.ArgumentValidator;

import java.io.Serializable;

/**
 * The Velocity class represents a velocity value together with its unit of measure.
 */

public class Velocity implements Serializable {
    private final VelocityUnit m_unit;
    private final double m_value;


    /**
     * Initialize a Velocity object from a value and unit of measure.
     */
    public Velocity(double value, VelocityUnit unit){
        // Only the unit is required; the value may be any double, including negatives.
        ArgumentValidator.assertNotNullReference("unit",unit);
        this.m_value = value;
        this.m_unit = unit;
    }

    public VelocityUnit getUnit() {
        return m_unit;
    }

    public double getValue() {
        return m_value;
    }

    /**
     * Retrieve the velocity value represented as the desired unit.
     * @param desiredUnit The unit the velocity value should be represented in.
     * @return The velocity value represented as the desired unit.
     */
    public double getValue(VelocityUnit desiredUnit){
        // No same-unit shortcut exists here, so even an identical unit goes through both the time
        // and the distance conversion.
        return VelocityUnit.convert(m_value, m_unit, desiredUnit);
    }
}
