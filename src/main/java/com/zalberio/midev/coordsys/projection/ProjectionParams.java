package com.zalberio.midev.coordsys.projection;

import com.zalberio.midev.coordsys.Ellipsoid;
import com.zalberio.midev.coordsys.PrimeMeridian;
import com.zalberio.midev.unit.Angle;
import com.zalberio.midev.unit.AngularUnit;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.unit.Offset;
import com.zalberio.midev.util.ArgumentValidator;

import java.io.Serializable;

/**
 * Records the parameters for a specific type of transformation.
 */
public class ProjectionParams implements Serializable
{
    /**
     * Shared constant instances for callers that build parameters without a value of their own.
     */
    public static final Angle DEFAULT_ORIGIN_LONGITUDE = new Angle( 0.0, AngularUnit.DEGREE );
    public static final Angle DEFAULT_ORIGIN_LATITUDE = new Angle( 0.0, AngularUnit.DEGREE );
    public static final Angle DEFAULT_STANDARD_PARALLEL_1 = new Angle( 0.0, AngularUnit.DEGREE );
    public static final Angle DEFAULT_STANDARD_PARALLEL_2 = new Angle( 0.0, AngularUnit.DEGREE );
    public static final Offset DEFAULT_FALSE_EASTING = new Offset( 0.0, LinearUnit.METER );
    public static final Offset DEFAULT_FALSE_NORTHING = new Offset( 0.0, LinearUnit.METER );
    public static final double DEFAULT_SCALE_FACTOR = 1.0;
    public static final Angle DEFAULT_RANGE = new Angle( 0.0, AngularUnit.DEGREE );
    public static final Angle DEFAULT_AZIMUTH = new Angle( 0.0, AngularUnit.DEGREE );
    public static final Angle DEFAULT_BEARING = new Angle( 0.0, AngularUnit.DEGREE );


    /**
     * The linear units systems used by the projected coordinate reference system being created.
     */
    private final LinearUnit m_linearUnit;

    /**
     * The ellipsoid.
     */
    private final Ellipsoid m_ellipsoid;

    /**
     * The prime meridian for the projected coordinate reference system being created.
     */
    private final PrimeMeridian m_primeMeridian;

    /**
     * The longitude of the natural origin of the projection.
     */
    private final Angle m_originLongitude;

    /**
     * The latitude of the natural origin of the projection.
     */
    private final Angle m_originLatitude;

    /**
     * The latitude of the first standard parallel.
     */
    private final Angle m_standardParallel1;

    /**
     * The latitude of the second standard parallel.
     */
    private final Angle m_standardParallel2;

    /**
     * The Azimuth angle.
     */
    private final Angle m_azimuth;

    /**
     * The bearing, measured from the North pole.
     */
    private final Angle m_bearing;

    /**
     * The scale factor (taken relative to the native units of the projected
     * coordinate reference system) applied to the central meridian, as measured
     * along the equator or its projection.
     */
    private final double m_scaleFactor;

    /**
     * The maximum longitudinal angular width, from west to east for which the
     * projection is to be used.
     */
    private final Angle m_range;

    /**
     * Positive eastings or northings to be added to all coordinates, taken
     * in the native units of the projected coordinate reference system.
     */
    private final Offset m_falseEasting;
    /**
     * Only linear unit, ellipsoid and prime meridian are checked for null; every angle and offset
     * may be null even though equivalent dereferences them.
     */
    private final Offset m_falseNorthing;


    /**
     * Create a projection parameter object.
     *
     * @param linearUnit    The linear unit of measure for the projection.
     * @param ellipsoid       The ellipsoid defining the datum used by the
     *                        projection.
     * @param primeMeridian   The prime meridian used by the projection.
     * @param originLongitude The longitude of the natural origin of the projection.
     * @param originLatitude  The latitude of the natural origin of the projection.
     * @param sp1             The latitude of the first standard parallel.
     * @param sp2             The latitude of the second standard parallel.
     * @param azimuth         The azimuth.
     * @param bearing         The bearing.
     * @param scaleFactor     The scale factor (taken relative to the native units
     *                        of the  projected coordinate reference system) applied
     *                        to the central meridian, as measured along the equator
     *                        or its projection.
     * @param falseEasting    The false easting. Positive eastings or northings to
     *                        be added to all coordinates, taken in the native units
     *                        of the projected coordinate reference system.
     * @param falseNorthing   The false northing. Positive eastings or northings to
     *                        be added to all coordinates, taken in the native units
     *                        of the projected coordinate reference system.
     * @param range           The maximum longitudinal angular  width, from west to
     *                        east for which the projection is to be used.
     */
    public ProjectionParams( LinearUnit linearUnit,
                             Ellipsoid ellipsoid,
                             PrimeMeridian primeMeridian,
                             Angle originLongitude,
                             Angle originLatitude,
                             Angle sp1, Angle sp2,
                             Angle azimuth, Angle bearing,
                             double scaleFactor,
                             Offset falseEasting, Offset falseNorthing,
                             Angle range )
    {
        // A null here fails at construction rather than later inside a projection transform.
        ArgumentValidator.assertNotNullReference( "linearUnit", linearUnit );
        ArgumentValidator.assertNotNullReference( "ellipsoid", ellipsoid );
        ArgumentValidator.assertNotNullReference( "primeMeridian", primeMeridian );

        m_linearUnit = linearUnit;
        m_ellipsoid = ellipsoid;
        m_primeMeridian = primeMeridian;
        // Angles and offsets are stored by reference, so this object is only as fixed as the
        // instances passed in.
        m_originLongitude = originLongitude;
        m_originLatitude = originLatitude;
        m_standardParallel1 = sp1;
        m_standardParallel2 = sp2;
        m_falseEasting = falseEasting;
        m_falseNorthing = falseNorthing;
        m_scaleFactor = scaleFactor;
        m_range = range;
        m_azimuth = azimuth;
        m_bearing = bearing;
    }

    /**
     * Get the linear units systems used by the projected coordinate reference
     * system being created.
     *
     * @return Returns the linear units systems used by the projected coordinate
     *         reference system being created.
     */
    public LinearUnit getLinearUnit()
    {
        return m_linearUnit;
    }

    /**
     * Get the ellipsoid.
     *
     * @return Returns the ellipsoid.
     */
    public Ellipsoid getEllipsoid()
    {
        return m_ellipsoid;
    }

    /**
     * Get the prime meridian for the projected coordinate reference system being
     * created.
     *
     * @return Returns the prime meridian for the projected coordinate reference
     *         system being created.
     */
    public PrimeMeridian getPrimeMeridian()
    {
        return m_primeMeridian;
    }

    /**
     * Get the longitude of the natural origin of the projection.
     *
     * @return Returns the longitude of the natural origin of the projection.
     */
    public Angle getOriginLongitude()
    {
        return m_originLongitude;
    }

    /**
     * Get the latitude of the natural origin of the projection.
     *
     * @return Returns the latitude of the natural origin of the projection.
     */
    public Angle getOriginLatitude()
    {
        return m_originLatitude;
    }

    /**
     * Get the latitude of the first standard parallel.
     *
     * @return Returns the latitude of the first standard parallel.
     */
    public Angle getStandardParallel1()
    {
        return m_standardParallel1;
    }

    /**
     * Get the latitude of the second standard parallel.
     *
     * @return Returns the latitude of the second standard parallel.
     */
    public Angle getStandardParallel2()
    {
        return m_standardParallel2;
    }

    /**
     * Get the false easting. Positive eastings or northings to be added to all
     * coordinates, taken in the native units of the projected coordinate
     * reference system.
     *
     * @return Returns the false easting.
     */
    public Offset getFalseEasting()
    {
        return m_falseEasting;
    }

    /**
     * Get the false northing. Positive eastings or northings to be added to all
     * coordinates, taken in the native units of the projected coordinate
     * reference system.
     *
     * @return Returns the false northing.
     */
    public Offset getFalseNorthing()
    {
        return m_falseNorthing;
    }

    /**
     * Get the scale factor (taken relative to the native units of the projected
     * coordinate reference system) applied to the central meridian, as measured
     * along the equator or its projection.
     *
     * @return Returns the scale factor.
     */
    public double getScaleFactor()
    {
        return m_scaleFactor;
    }

    /**
     * Get the maximum longitudinal angular width, from west to east for which the
     * projection is to be used.
     *
     * @return Returns the maximum longitudinal angular width, from west to east
     *         for which the projection is to be used.
     */
    public Angle getRange()
    {
        return m_range;
    }

    /**
     * Get the azimuth angle.
     *
     * @return Returns the azimuth angle.
     */
    public Angle getAzimuth()
    {
        return m_azimuth;
    }

    /**
     * Get the bearing, measured from the North pole.
     *
     * @return Returns the bearing, measured from the North pole.
     */
    public Angle getBearing()
    {
        return m_bearing;
    }

    /**
     * Determines whether or not the specified projection parameters are
     * equivalent to this one.
     *
     * @param other The specified projection parameters.
     * @return Returns true if the parameters are equivalent and false otherwise.
     */
    public boolean equivalent( ProjectionParams other )
    {
        if( other == null )
            return false;

        // Any null angle or offset on this object makes the call throw.
        return this.m_linearUnit.equals( other.m_linearUnit ) &&
               this.m_ellipsoid.equivalent( other.m_ellipsoid ) &&
               this.m_primeMeridian.equivalent( other.m_primeMeridian ) &&
               this.m_originLongitude.equivalent( other.m_originLongitude ) &&
               this.m_originLatitude.equivalent( other.m_originLatitude ) &&
               this.m_standardParallel1.equivalent( other.m_standardParallel1 ) &&
               this.m_standardParallel2.equivalent( other.m_standardParallel2 ) &&
               this.m_falseEasting.equivalent( other.m_falseEasting ) &&
               this.m_falseNorthing.equivalent( other.m_falseNorthing ) &&
               (Double.compare( this.m_scaleFactor, other.m_scaleFactor ) == 0) &&
               this.m_range.equivalent( other.m_range ) &&
               this.m_azimuth.equivalent( other.m_azimuth ) &&
               this.m_bearing.equivalent( other.m_bearing );
    }
}
