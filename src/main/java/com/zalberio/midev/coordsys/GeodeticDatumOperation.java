package com.zalberio.midev.coordsys;

import com.zalberio.midev.util.ArgumentValidator;

import java.io.Serializable;
import java.util.Locale;

/**
 * Immutable class representing a geodetic datum operation.
 * <br>NOTE: rotations can be in radians, degrees, gradians, and arcs,
 * depending upon the rotation angle unit. It is the responsibility of the CoordSysFactory to ensure that the
 * conversion of the angular unit to radians has been made. Scalar corrections can be in parts per million (ppm)
 * or parts per billion (ppb). Only parts per million is currently supported.
 */
public class GeodeticDatumOperation implements Serializable
{

    private final String m_displayName;
    private final CodeSet m_codeSet;
    private final GeodeticDatum m_datum;

    //shift (translation) along the x, y, z in units of the datum
    private final double m_shiftX;
    private final double m_shiftY;
    private final double m_shiftZ;

    //rotation around the x, y, z axes respectively in radians
    private final double m_rotateX;
    private final double m_rotateY;
    private final double m_rotateZ;

    //scale adjust in parts per million.
    private final double m_scaleAdjust;


    /**
     * Constructs a geodetic datum operation.
     *
     * @param displayName  a common name for this datum transformation, or <code>null</code>
     *                     if not needed. This parameter is
     *                     intended for display/logging purposes only, and does not need to be unique.
     * @param codeSet      an optional set of codes which uniquely identify this datum transformation, or
     *                     <code>null</code> if not needed.
     * @param datum        the reference datum.
     * @param shiftX       X axis translation (in units of reference datum).
     * @param shiftY       Y axis translation (in units of reference datum).
     * @param shiftZ       Z axis translation (in units of reference datum).
     * @param rotateX      x-axis rotation (in radians).
     * @param rotateY      y-axis rotation (in radians).
     * @param rotateZ      z-axis rotation (in radians).
     * @param scaleAdjust  scale adjustment (in parts per million).
     * @throws IllegalArgumentException if <code>datum</code> is <code>null</code>.
     */
    public GeodeticDatumOperation(String displayName, CodeSet codeSet, GeodeticDatum datum, double shiftX, double shiftY, double shiftZ,
                                  double rotateX, double rotateY, double rotateZ, double scaleAdjust)
    {
        // The shifts, rotations and scale are stored as given; converting rotations into radians
        // is left to the caller.
        ArgumentValidator.assertNotNullReference("datum", datum);
        m_displayName = displayName;
        m_codeSet = codeSet == null ? new CodeSet() : codeSet;
        m_datum = datum;
        m_shiftX = shiftX;
        m_shiftY = shiftY;
        m_shiftZ = shiftZ;
        m_rotateX = rotateX;
        m_rotateY = rotateY;
        m_rotateZ = rotateZ;
        m_scaleAdjust = scaleAdjust;
    }

    /**
     * Get the name of this datum operation for the given locale.
     *
     * @param locale the target locale or <code>null</code> to use the default locale.
     * @return the name of this datum operation for the given locale.
     */
    public String getDisplayName(Locale locale)
    {
        return m_displayName;
    }

    /**
     * @return the set of codes which uniquely identify this datum operation.
     */
    public CodeSet getCodes()
    {
        return m_codeSet;
    }

    /**
     * @return the {@link GeodeticDatum} underlying this datum operation.
     */
    public GeodeticDatum getGeodeticDatum()
    {
        return m_datum;
    }

    /**
     * @return the X translation from this datum to the reference datum.
     */
    public double getShiftX()
    {
        return m_shiftX;
    }

    /**
     * @return the Y translation from this datum to the reference datum.
     */
    public double getShiftY()
    {
        return m_shiftY;
    }

    /**
     * @return the Z translation from this datum to the reference datum.
     */
    public double getShiftZ()
    {
        return m_shiftZ;
    }

    /**
     * @return the X rotation from this datum to the reference datum in radians.
     */
    public double getRotateX()
    {
        return m_rotateX;
    }

    /**
     * @return the Y rotation from this datum to the reference datum in radians.
     */
    public double getRotateY()
    {
        return m_rotateY;
    }

    /**
     * @return the Z rotation from this datum to the reference datum in radians.
     */
    public double getRotateZ()
    {
        return m_rotateZ;
    }

    /**
     * @return the scale adjustment in ppm (parts per million).
     */
    public double getScaleAdjust()
    {
        return m_scaleAdjust;
    }

    /**
     * Test for equivalence. Two instances of <code>GeodeticDatumOperation</code> are considered to be
     * equivalent if they have equivalent underlying datums and identical rotations, scales and shifts.
     *
     * @param other datum operation with which to compare.
     * @return <code>true</code> if this is equivalent to <code>other</code>.
     */
    public boolean equivalent(GeodeticDatumOperation other)
    {
        if (other == null)
        {
            return false;
        }
        if (this == other)
        {
            return true;
        }
        // Every parameter must match exactly under Double.compare, with no tolerance. The datum
        // comparison comes last, so cheap numeric mismatches are rejected first.
        if (Double.compare(other.m_rotateX, this.m_rotateX) != 0)
        {
            return false;
        }
        if (Double.compare(other.m_rotateY, this.m_rotateY) != 0)
        {
            return false;
        }
        if (Double.compare(other.m_rotateZ, this.m_rotateZ) != 0)
        {
            return false;
        }
        if (Double.compare(other.m_scaleAdjust, this.m_scaleAdjust) != 0)
        {
            return false;
        }
        if (Double.compare(other.m_shiftX, this.m_shiftX) != 0)
        {
            return false;
        }
        if (Double.compare(other.m_shiftY, this.m_shiftY) != 0)
        {
            return false;
        }
        if (Double.compare(other.m_shiftZ, this.m_shiftZ) != 0)
        {
            return false;
        }
        if (!m_datum.equivalent(other.m_datum))
        {
            //delegate to Datum's equivalent
            return false;
        }
        return true;
    }

}
