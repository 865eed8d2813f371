package com.zalberio.midev.coordsys;

import com.zalberio.midev.geometry.AffineTransform;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.util.DoubleRect;

import java.io.Serializable;

/**
 * Immutable <code>CoordSys</code> implementation for engineering coordinate systems.
 * <br>Engineering coordinate systems are often not related to a real-world projection but have convenient
 * measurements such as feet. You may obtain bearing and distance information but this may be useless if not
 * related to the true coordinate system. For example, a municipality may choose to measure features from a base point
 * (possibly the true instrument location or some other convenient point) and obtain feature locations and measurements
 * in meters or feet. Many features may then be produced for all aspects of an infrastructure such as a street grid;
 * sewers/aqueducts; power lines etc. This system is characterized by a unit of linear measure and an affine
 * transform from the engineering coordinate system to the underlying coordinate system which may be a projected
 * coordinate system.
 */
public class EngineeringCoordSys extends CoordSys implements Serializable
{

    private final LinearUnit m_linearUnit;

    private final DoubleRect m_bounds;


    /**
     * Constructs an engineering coordinate system.
     *
     * @param displayName     name of this coordinate system for display/logging purposes. This does not need to be
     *                        unique.
     * @param codeSet         an optional set of codes which uniquely identify this coordinate system, or <code>null</code>
     *                        if not needed.
     * @param affineTransform the transform from this coordinate system to the underlying coordinate system.
     * @param linearUnit      the unit of linear measure for this coordinate system.
     */
    public EngineeringCoordSys(String displayName, CodeSet codeSet, AffineTransform affineTransform, LinearUnit linearUnit)
    {
        super(displayName, codeSet, affineTransform);
        // The linear unit is not checked for null, but equivalent calls equals on it, so a null
        // unit here makes equivalent throw.
        m_linearUnit = linearUnit;

        // The bounds are effectively unbounded and never change; getMBR hands out copies so
        // callers cannot alter this rectangle.
        m_bounds = new DoubleRect(-Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);
    }

    /**
     * @return the {@link LinearUnit} of this coordinate system.
     */
    public LinearUnit getLinearUnit()
    {
        return m_linearUnit;
    }

    /**
     * {@inheritDoc}
     */
    public CoordSysType getType()
    {
        return CoordSysType.ENGINEERING;
    }

    /**
     * {@inheritDoc}
     * <br>For engineering coordinate systems the minimum bounding rectangle is arbitrarily defined to be
     * [-{@link Double#MAX_VALUE}, -{@link Double#MAX_VALUE},
     * {@link Double#MAX_VALUE}, {@link Double#MAX_VALUE}].
     */
    public DoubleRect getMBR()
    {
        return new DoubleRect(m_bounds);
    }

    /**
     * Test for equivalence. Two instances of <code>CoordSys</code> are considered to be
     * equivalent if they are identical objects or if they have equivalent underlying elements.
     */
    public boolean equivalent(CoordSys coordSys)
    {
        if (this == coordSys)
        {
            return true;
        }
        // The cast relies on super.equivalent having already confirmed the ENGINEERING type. A
        // null argument returns false before the cast is reached.
        return super.equivalent(coordSys) && m_linearUnit.equals(((EngineeringCoordSys) coordSys).m_linearUnit);
    }

}
