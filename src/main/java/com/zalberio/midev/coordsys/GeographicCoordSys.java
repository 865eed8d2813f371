package com.zalberio.midev.coordsys;

import com.zalberio.midev.coordsys.projection.Projection;
import com.zalberio.midev.geometry.AffineTransform;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.unit.AngularUnit;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.DoubleRect;

import java.io.Serializable;

/**
 * Immutable <code>CoordSys</code> implementation for geographic coordinate systems.
 * <br>A geographic (lat/long etc.) coordinate system is characterized by having a spatial datum, which means that it is
 * independent of any particular projection/ellipsoid/axis units combination. Its coordinates are essentially angular
 * measurements on the surface of a known reference ellipsoid such as NAD 83.
 * <br>Geographic coordinate systems can have optional projections attached to provide optional projected coordinate systems.
 */
public class GeographicCoordSys extends CoordSys implements Serializable
{

    // long/lat points sampled along the outline of the whole earth, stored as x, y pairs
    private static final double[] EARTH_BOUNDS = new double[720];

    /**
     * The array holds 360 points, or 720 doubles, traced counter-clockwise: the west edge has 91
     * points going up in steps of 2°, the north edge 90 going east in steps of 4°, the east edge
     * 90 going down, and the south edge 89 going west. Changing any step size changes the count,
     * so the array size must be changed to match.
     */
    static
    {
        int count = 0;
        for (int n = -90; n <= 90; n += 2)
        {
            EARTH_BOUNDS[count++] = -180.0;
            EARTH_BOUNDS[count++] = n;
        }
        for (int n = -176; n <= 180; n += 4)
        {
            EARTH_BOUNDS[count++] = n;
            EARTH_BOUNDS[count++] = 90.0;
        }
        for (int n = 88; n >= -90; n -= 2)
        {
            EARTH_BOUNDS[count++] = 180.0;
            EARTH_BOUNDS[count++] = n;
        }
        for (int n = 176; n >= -176; n -= 4)
        {
            EARTH_BOUNDS[count++] = n;
            EARTH_BOUNDS[count++] = -90.0;
        }
    }

    private final GeodeticDatumOperation m_geodeticDatumOperation;
    private final AngularUnit m_angularUnit;
    private final Projection m_projection;

    /**
     * This field is not final because getMBR fills it in lazily; it is only written under the lock
     * of getMBR.
     */
    private DoubleRect m_bounds;
    private final boolean m_boundsCalculated;


    /**
     * @param displayName             name of this coordinate system for display/logging purposes. This does not need
     *                                to be unique.
     * @param codeSet                 an optional set of codes which uniquely identify this coordinate system, or <code>null</code>
     *                                if not needed.
     * @param affineTransform         the transform from this coordinate system to the underlying coordinate system.
     * @param geodeticDatumOperation  the datum setting for this coordinate system.
     * @param angularUnit             the unit of angular measure, which indicates the units of measure of the angles used by this
     *                                coordinate system.
     * @param projection              gets the {@link Projection} which may optionally be attached to this system to obtain
     *                                a projected coordinate system, or <code>null</code> if this coordinate system has no projection.
     * @throws IllegalArgumentException if <code>geodeticDatumOperation</code> is <code>null</code>.
     */
    public GeographicCoordSys(String displayName, CodeSet codeSet, AffineTransform affineTransform,
                              GeodeticDatumOperation geodeticDatumOperation, AngularUnit angularUnit, Projection projection)
    {
        this(displayName, codeSet, affineTransform, geodeticDatumOperation, angularUnit, projection, null);
    }

    /**
     * @param displayName             name of this coordinate system for display/logging purposes. This does not need
     *                                to be unique.
     * @param codeSet                 an optional set of codes which uniquely identify this coordinate system, or <code>null</code>
     *                                if not needed.
     * @param affineTransform         the transform from this coordinate system to the underlying coordinate system.
     * @param geodeticDatumOperation  the datum setting for this coordinate system.
     * @param angularUnit             the unit of angular measure, which indicates the units of measure of the angles used by this
     *                                coordinate system.
     * @param projection              gets the {@link Projection} which may optionally be attached to this system to obtain
     *                                a projected coordinate system, or <code>null</code> if this coordinate system has no projection.
     * @param bounds                  known bounds of system, or <code>null</code> indicating " to be calculated".
     * @throws IllegalArgumentException if <code>geodeticDatumOperation</code> is <code>null</code>.
     */
    public GeographicCoordSys(String displayName, CodeSet codeSet, AffineTransform affineTransform,
                              GeodeticDatumOperation geodeticDatumOperation, AngularUnit angularUnit, Projection projection,
                              DoubleRect bounds)
    {
        super(displayName, codeSet, affineTransform);

        ArgumentValidator.assertNotNullReference("geodeticDatumOperation", geodeticDatumOperation);

        this.m_geodeticDatumOperation = geodeticDatumOperation;
        // Angular unit is not null-checked, yet equivalent calls equals on it.
        this.m_angularUnit = angularUnit;
        this.m_projection = projection;
        // Supplied bounds are stored without copying, so the caller and this object share the same
        // rectangle.
        if (bounds != null)
        {
            this.m_bounds = bounds;
            this.m_boundsCalculated = false;
        }
        else
        {
            // This flag only records that no bounds were given; it stays true even after getMBR
            // has computed them.
            this.m_boundsCalculated = true;
        }
    }


    /**
     * @return the <code>GeodeticDatumOperation</code> which defines this coordinate system.
     */
    public GeodeticDatumOperation getGeodeticDatumOperation()
    {
        return m_geodeticDatumOperation;
    }

    /**
     * @return the <code>AngularUnit</code> indicating the units of measure of angles used by this coordinate system.
     */
    public AngularUnit getAngularUnit()
    {
        return m_angularUnit;
    }

    /**
     * @return the <code>Projection</code> attached to this coordinate system to obtain a projected coordinate system, or
     *         <code>null</code> if this coordinate system has no projection.
     */
    public Projection getProjection()
    {
        return m_projection;
    }

    /**
     * {@inheritDoc}
     */
    public CoordSysType getType()
    {
        return CoordSysType.GEOGRAPHIC;
    }

    /**
     * {@inheritDoc} <br>For geographic coordinate systems with no projection, the default minimum bounding rectangle
     * is [-180, -90, 180, 90]. If a projection has been attached, the minimum bounding rectangle is calculated
     * by projecting points along the outline of the earth.
     */
    public synchronized DoubleRect getMBR()
    {
        if (m_bounds == null)
        {
            if (m_projection == null)
            {
                m_bounds = new DoubleRect(-180.0, -90.0, 180.0, 90.0);
            }
            else
            {
                m_bounds = new DoubleRect();
                // The bounds are reset to an empty state before merging, so the first projected
                // point sets the starting extent.
                m_bounds.initBounds();
                DirectPosition tmp = new DirectPosition();
                for (int n = 0; n < EARTH_BOUNDS.length; n += 2)
                {
                    tmp.setXY(EARTH_BOUNDS[n], EARTH_BOUNDS[n + 1]);
                    // The point is projected in place, so one temporary object is reused for all
                    // 360 samples.
                    m_projection.fromLongLat(tmp, tmp);
                    m_bounds.merge(tmp.getX(), tmp.getY());
                }
            }
        }
        // A copy is returned so callers cannot change the cached bounds.
        return new DoubleRect(m_bounds);
    }

    /**
     * @return <code>true</code> if no bounds were supplied at construction, so they are calculated; for internal use.
     */
    public boolean isMBRCalculated()
    {
        return m_boundsCalculated;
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
        if (!super.equivalent(coordSys))
        {
            return false;
        }

        // This cast is safe only because super.equivalent has already confirmed that the type is
        // GEOGRAPHIC.
        GeographicCoordSys geographicCoordSys = (GeographicCoordSys) coordSys;

        if (!m_angularUnit.equals(geographicCoordSys.m_angularUnit))
        {
            return false;
        }
        if (!m_geodeticDatumOperation.equivalent(geographicCoordSys.m_geodeticDatumOperation))
        {
            return false;
        }
        //if both have a projection, then check the projections. else both have to be null to return true.
        if (m_projection == null)
        {
            if (geographicCoordSys.m_projection != null)
            {
                return false;
            }
        }
        else
        {
            if (!m_projection.equivalent(geographicCoordSys.m_projection))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Construct a <code>CoordSys</code> from the given bounds.
     *
     * @param bounds known bounds for CoordSys.
     * @return new <code>CoordSys</code> with given bounds.
     */
    public CoordSys withBounds(DoubleRect bounds)
    {
        // Display name, codes, datum, unit and projection are all carried over; only the bounds
        // differ, which makes isMBRCalculated false on the result.
        return new GeographicCoordSys(getDisplayName(null), getCodes(),
                getAffineTransform(), m_geodeticDatumOperation,
                m_angularUnit, m_projection, bounds);
    }

}
