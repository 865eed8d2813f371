package com.zalberio.midev.coordsys;

import com.zalberio.midev.coordsys.transform.CoordTransform;
import com.zalberio.midev.geometry.AffineTransform;
import com.zalberio.midev.util.DoubleRect;
import com.zalberio.midev.util.PublicAPI;

import java.io.Serializable;
import java.util.Locale;

/**
 * Abstract base class for coordinate systems. Use subclasses instead of this base class; for example,
 * {@link EngineeringCoordSys} for an engineering coordinate system.
 */
@PublicAPI
public abstract class CoordSys implements Serializable
{

    private final String m_displayName;
    private final CodeSet m_codeSet;
    private final AffineTransform m_affineTransform;


    /**
     * @param displayName     the name of this coordinate system, or <code>null</code> if not needed. This parameter is
     *                        intended for display and debugging purposes only, and does not need
     *                        to be unique.
     * @param codeSet         an optional set of codes which uniquely identify this coordinate system, or <code>null</code>
     *                        if not needed.
     * @param affineTransform affine transform to apply
     */
    protected CoordSys(String displayName, CodeSet codeSet, AffineTransform affineTransform)
    {
        m_displayName = displayName;
        // A null code set becomes an empty set, so getCodes never returns null.
        m_codeSet = codeSet == null ? new CodeSet() : codeSet;
        // A null transform becomes the identity, so the equals call in equivalent never sees a
        // null field.
        m_affineTransform = affineTransform == null ? AffineTransform.IDENTITY : affineTransform;
    }

    /**
     * Get the type of this coordinate system, which must be {@link CoordSysType#GEOGRAPHIC} or
     * {@link CoordSysType#ENGINEERING}.
     *
     * @return the type of this coordinate system.
     */
    public abstract CoordSysType getType();

    /**
     * Get the name of this coordinate system for the given locale.
     *
     * @param locale the target locale or <code>null</code> to use the default locale.
     * @return the name of this coordinate system for the given locale.
     */
    public String getDisplayName(Locale locale)
    {
        return m_displayName;
    }

    /**
     * @return the set of codes which uniquely identify this coordinate system.
     */
    public CodeSet getCodes()
    {
        return m_codeSet;
    }

    /**
     * Get the {@link AffineTransform} which maps coordinates from this coordinate system to the underlying geo
     * coordinates, if required. This is usually {@link AffineTransform#IDENTITY} but may be a
     * non-identity transform if this coordinate system has false origin, for example.
     *
     * @return the {@link AffineTransform} which maps coordinates from this coordinate system to the underlying geo
     *         coordinates.
     */
    public AffineTransform getAffineTransform()
    {
        return m_affineTransform;
    }

    /**
     * Get the minimum bounding rectangle for the coordinate system.  If these are given as geographic coordinates,
     * the projection/transforms are taken into account; for example, North Pole Lambert Azimuthal has a circular
     * minimum bounding rectangle.
     *
     * @return the minimum bounding rectangle for the coordinate system.
     */
    public abstract DoubleRect getMBR();

    /**
     * @param coordSys the CoordSys to compare.
     * @return true if the supplied CoordSys is equivalent; that is, they define the same reference system.
     */
    public boolean equivalent(CoordSys coordSys)
    {
        if (coordSys == null)
        {
            return false;
        }
        //only need to check if we are the same type and if the affine transforms match, because of the way geographic
        //and engineering compare is implemented.
        return getType() == coordSys.getType() && m_affineTransform.equals(coordSys.m_affineTransform);
    }

    /**
     * Constructs a {@link CoordTransform} from this coordinate system to the given coordinate system.
     *
     * @param destCoordSys the target coordinate system.
     * @return a {@link CoordTransform} from this coordinate system to the given coordinate system.
     */
    public CoordTransform createCoordTransform(CoordSys destCoordSys)
    {
        // The transform is built directly from both systems and is not cached; each call creates a
        // new one.
        return new CoordTransform(this, destCoordSys);
    }

}
