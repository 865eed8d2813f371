package com.zalberio.midev.coordsys;

import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.util.ArgumentValidator;

import java.io.Serializable;
import java.util.Locale;

/**
 * Immutable class representing an ellipsoid.
 */
public class Ellipsoid implements Serializable
{

    private final String m_displayName;
    private final CodeSet m_codeSet;

    private final double m_semiMajorAxis;
    private final double m_semiMinorAxis;
    private final double m_flattening;
    private final double m_inverseFlattening;
    private final double m_eccentricity;
    private final double m_eccentricitySquared;

    private final LinearUnit m_axisUnit;


    /**
     * Create an ellipsoid with the given parameters. The semi-major and semi-minor axes of an ellipsoid are related by
     * the following simple formula:
     * <br><code>flattening = (semi-major axis - semi-minor axis) / (semi-major axis)</code>
     * <br>so only one of the pair needs to be specified to obtain the other.
     * <br>If there is no inverse flattening (i.e. the underlying ellipsoid is a sphere) then <code>inverseFlattening</code> can
     * be any floating-point value, but will typically be set to <code>0</code>.
     *
     * @param displayName       the name of this ellipsoid, or <code>null</code> if not needed. This parameter is
     *                          intended for display/logging purposes only, and does not need
     *                          to be unique.
     * @param codeSet           an optional set of codes which uniquely identify this ellipsoid, or <code>null</code>
     *                          if not needed.
     * @param semiMajorAxis     the length of the semi major-axis.
     * @param inverseFlattening the inverse flattening, (that is, <code>flattening** -1</code>). If there is no inverse
     *                          flattening (i.e. the underlying ellipsoid is a sphere) then <code>inverseFlattening
     *                          </code> can
     *                          be any floating-point value, but will typically be set to <code>0</code>.
     * @param axisUnit          the unit of measure in which the axes are measured.
     * @throws IllegalArgumentException if <code>axisUnit</code> is <code>null</code>.
     */
    public Ellipsoid(String displayName, CodeSet codeSet, double semiMajorAxis, double inverseFlattening, LinearUnit axisUnit)
    {
        // Only the unit is checked; the axis lengths and flattening are stored without any range
        // check.
        ArgumentValidator.assertNotNullReference("axisUnit", axisUnit);

        m_displayName = displayName;
        m_codeSet = codeSet == null ? new CodeSet() : codeSet;
        m_semiMajorAxis = semiMajorAxis;
        m_inverseFlattening = inverseFlattening;
        m_axisUnit = axisUnit;

        // An inverse flattening of 0 marks a sphere, and flattening is forced to 0 so this avoids
        // dividing by zero. For example, 298.257223563 gives f ≈ 0.0033528, e² = f(2 - f) ≈
        // 0.0066944 and e ≈ 0.0818192.
        m_flattening = m_inverseFlattening == 0 ? 0.0 : 1 / m_inverseFlattening;
        m_semiMinorAxis = m_semiMajorAxis * (1 - m_flattening);
        m_eccentricitySquared = m_flattening * (2 - m_flattening);
        m_eccentricity = Math.sqrt(m_eccentricitySquared);
    }


    /**
     * Get the name of this ellipsoid for the given locale.
     *
     * @param locale the target locale or <code>null</code> to use the default locale.
     * @return the name of this ellipsoid for the given locale.
     */
    public String getDisplayName(Locale locale)
    {
        return m_displayName;
    }

    /**
     * @return the set of codes which uniquely identify this ellipsoid.
     */
    public CodeSet getCodes()
    {
        return m_codeSet;
    }

    /**
     * Length of the semi-major axis.
     */
    public double getSemiMajorAxis()
    {
        return m_semiMajorAxis;
    }

    /**
     * Length of the semi minor-axis.
     */
    public double getSemiMinorAxis()
    {
        return m_semiMinorAxis;
    }

    /**
     * Flattening of the ellipsoid.  Note that this may be defined to be 0.0 for a sphere.
     */
    public double getFlattening()
    {
        return m_flattening;
    }

    /**
     * 1/flattening; that is, 1.0/getFlattening().  The inverse flattening may be defined to be 0.0 for a sphere
     * (which has an infinite flattening).
     */
    public double getInverseFlattening()
    {
        return m_inverseFlattening;
    }

    /**
     * Eccentricity of the ellipsoid.
     */
    public double getEccentricity()
    {
        return m_eccentricity;
    }

    /**
     * Eccentricity of the ellipsoid squared.
     */
    public double getEccentricitySquared()
    {
        return m_eccentricitySquared;
    }

    /**
     * @return the {@link LinearUnit} in which the axes are measured.
     */
    public LinearUnit getAxisUnit()
    {
        return m_axisUnit;
    }

    /**
     * Test for equivalence. Two instances of <code>Ellipsoid</code> are considered to be
     * equivalent if they have identical flattening and correspondingly-unit-converted
     * semi-major axes.
     *
     * @param other object with which to compare.
     * @return <code>true</code> if this is equivalent to <code>other</code>.
     */
    public boolean equivalent(Ellipsoid other)
    {
        if (other == null)
        {
            return false;
        }
        if (this == other)
        {
            return true;
        }
        // Double.compare treats NaN as equal to NaN and -0.0 as differing from 0.0, and no
        // tolerance is applied.
        if (Double.compare(other.m_inverseFlattening, this.m_inverseFlattening) != 0)
        {
            return false;
        }
        // The other axis is converted into this ellipsoid's unit before the exact comparison, so
        // the same size in metres and in kilometres can still match. Rounding in the conversion
        // can make that comparison fail.
        double otherSemiMajorAxisConverted = LinearUnit.convert(other.m_semiMajorAxis, other.m_axisUnit, m_axisUnit);
        if (Double.compare(otherSemiMajorAxisConverted, this.m_semiMajorAxis) != 0)
        {
            return false;
        }
        return true;
    }

}
