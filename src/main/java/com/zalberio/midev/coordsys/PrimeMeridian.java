package com.zalberio.midev.coordsys;

import com.zalberio.midev.unit.AngularUnit;
import com.zalberio.midev.util.ArgumentValidator;

import java.io.Serializable;
import java.util.Locale;

/**
 * Immutable class representing a prime meridian used to obtain a coordinate system longitude value.
 * <br>In the European context all longitudes are from the prime meridian, which is historically the Paris Meridian.
 * All the maps of France, Spain, Germany, Holland, Poland and the whole of central  Europe obtain their east-west
 * coordinates measured from the Paris Meridian. In the USA, all coordinates are measured from the Greenwich meridian
 * (except in some very old surveys).
 */
public class PrimeMeridian implements Serializable
{

    /**
     * Well known Prime Meridian instance initialized to use the <code>Greenwich</code> prime meridian.
     */
    public static final PrimeMeridian GREENWICH = new PrimeMeridian("Greenwich", 0.0, AngularUnit.DEGREE);

    /**
     * Well known Prime Meridian instance initialized to use the <code>Paris</code> prime meridian which is
     * 2 deg 20' 14.025&quot; east of the Greenwich prime meridian.
     */
    public static final PrimeMeridian PARIS = new PrimeMeridian("Paris", 2.337229166667, AngularUnit.DEGREE);

    /**
     * Well known Prime Meridian instance initialized to use the <code>Ferro</code> prime meridian which is
     * 17 deg 40' west of the Greenwich prime meridian.
     */
    public static final PrimeMeridian FERRO = new PrimeMeridian("Ferro", -17.666666666667, AngularUnit.DEGREE);


    private final double m_longitude;
    private final AngularUnit m_angularUnit;
    private final String m_displayName;


    /**
     * Create a Prime Meridian. This determines the degrees longitude where the prime meridian is relative
     * to the greenwich meridian.
     *
     * @param displayName  a common name for this meridian. This parameter is
     *                     intended for display/logging purposes only, and does not need to be unique.
     * @param longitude    degrees longitude where the initial meridian is relative to the greenwich meridian.
     * @param angularUnit  the angular unit of the longitude value.
     * @throws IllegalArgumentException if <code>angularUnit</code> is <code>null</code>.
     */
    public PrimeMeridian(String displayName, double longitude, AngularUnit angularUnit)
    {
        ArgumentValidator.assertNotNullReference("angularUnit", angularUnit);
        m_displayName = displayName;
        m_longitude = longitude;
        m_angularUnit = angularUnit;
    }


    /**
     * Get the name of this prime meridian for the given locale.
     *
     * @param locale the target locale or <code>null</code> to use the default locale.
     * @return the name of this prime meridian for the given locale.
     */
    public String getDisplayName(Locale locale)
    {
        return m_displayName;
    }

    /**
     * @return Degrees longitude where the initial meridian is relative to the greenwich meridian.
     */
    public double getLongitude()
    {
        return m_longitude;
    }

    /**
     * @return the angular unit that the longitude is measured in.
     */
    public AngularUnit getAngularUnit()
    {
        return m_angularUnit;
    }

    /**
     * Test for equivalence. Two instances of <code>PrimeMeridian</code> are considered to be
     * equivalent if they have equal longitudes once converted to the same angular unit.
     *
     * @param other Meridian which is being tested.
     * @return <code>true</code> if this is equivalent to <code>other</code>.
     */
    public boolean equivalent(PrimeMeridian other)
    {
        if (other == null)
        {
            return false;
        }
        // The longitudes are compared exactly when the units are equal. Otherwise the other value
        // is converted into this unit, and rounding in that conversion can make equal meridians
        // compare as unequal.
        if (m_angularUnit.equals(other.m_angularUnit))
        {
            return Double.compare(m_longitude, other.m_longitude) == 0;
        }
        return Double.compare(m_longitude, AngularUnit.convert(other.m_longitude, other.m_angularUnit, m_angularUnit)) == 0;
    }

}
