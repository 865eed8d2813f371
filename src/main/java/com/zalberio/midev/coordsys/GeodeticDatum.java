package com.zalberio.midev.coordsys;

import com.zalberio.midev.util.ArgumentValidator;

import java.io.Serializable;
import java.util.Locale;

/**
 * Immutable class representing a geodetic datum.
 * <br>A geodetic datum or reference ellipsoid is usually only valid for a limited region, although ideally it should
 * be a globally valid datum. Consequently, usually many datums have been defined in areas of both overlapping and
 * non-overlapping coverage, leading to computation problems if high accuracy is required. Special algorithms
 * called &quot;datum transforms&quot; have been developed to obtain quick and accurate transformations between datums.
 * However these are usually proprietary and one of the functions of a GIS engine is to select the most appropriate one.
 */
public class GeodeticDatum implements Serializable
{

    private final String m_displayName;
    private final CodeSet m_codeSet;
    private final Ellipsoid m_ellipsoid;
    private final PrimeMeridian m_primeMeridian;


    /**
     * Create a geodetic datum.
     *
     * @param displayName   a common name for this datum, or <code>null</code> if not needed. This parameter is
     *                      intended for display/logging purposes only, and does not need
     *                      to be unique.
     * @param codeSet       an optional set of codes which uniquely identify this datum, or <code>null</code> if
     *                      not needed.
     * @param ellipsoid     the ellipsoid representing the Earth.
     * @param primeMeridian an offset used for longitude calculations, typically set to {@link PrimeMeridian#GREENWICH}
     *                      but rarely used to specify other meridians.
     * @throws IllegalArgumentException if <code>ellipsoid</code> or <code>primeMeridian</code> are <code>null</code>.
     */
    public GeodeticDatum(String displayName, CodeSet codeSet, Ellipsoid ellipsoid, PrimeMeridian primeMeridian)
    {
        // Both references are checked up front because equivalent dereferences them without a null
        // test.
        ArgumentValidator.assertNotNullReference("ellipsoid", ellipsoid);
        ArgumentValidator.assertNotNullReference("primeMeridian", primeMeridian);

        m_displayName = displayName;
        m_codeSet = codeSet == null ? new CodeSet() : codeSet;
        m_ellipsoid = ellipsoid;
        m_primeMeridian = primeMeridian;
    }


    /**
     * Get the name of this datum for the given locale.
     *
     * @param locale the target locale or <code>null</code> to use the default locale.
     * @return the name of this datum for the given locale.
     */
    public String getDisplayName(Locale locale)
    {
        return m_displayName;
    }

    /**
     * @return the set of codes which uniquely identify this datum.
     */
    public CodeSet getCodes()
    {
        return m_codeSet;
    }

    /**
     * @return the {@link Ellipsoid} underlying this datum.
     */
    public Ellipsoid getEllipsoid()
    {
        return m_ellipsoid;
    }

    /**
     * @return the {@link PrimeMeridian} associated with this datum.
     */
    public PrimeMeridian getPrimeMeridian()
    {
        return m_primeMeridian;
    }

    /**
     * Test for equivalence. Two instances of <code>GeodeticDatum</code> are considered to be
     * equivalent if they have equivalent ellipsoids and prime meridians.
     *
     * @param other Datum which is to be compared.
     * @return true if this is equivalent to other
     */
    public boolean equivalent(GeodeticDatum other)
    {
        if (other == null)
        {
            return false;
        }
        if (this == other)
        {
            return true;
        }
        // Codes and display names are ignored, so two differently named datums built on matching
        // components are treated as equivalent.
        if (!m_ellipsoid.equivalent(other.m_ellipsoid))
        {
            return false;
        }
        if (!m_primeMeridian.equivalent(other.m_primeMeridian))
        {
            return false;
        }
        return true;
    }

}
