package com.zalberio.midev.coordsys.projection;

import com.zalberio.midev.coordsys.CodeSet;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.util.ArgumentValidator;

import java.io.Serializable;

/**
 * Records the projection information for locating a projected coordinate reference system within (x,y).
 */
public abstract class Projection implements Serializable
{
    /**
     * Bounds of plus or minus one billion for projected coordinates, available to subclasses.
     */
    protected static final double COORD_MIN = -1.0e9;
    protected static final double COORD_MAX = 1.0e9;


    /**
     * The display name of the projection.
     */
    private final String m_displayName;

    /**
     * The codes associated with the projection.
     */
    private final CodeSet m_codeSet;

    /**
     * The projection parameters.
     */
    private final ProjectionParams m_projectionParams;


    /**
     * Create a projection.
     *
     * @param displayName The display name of the projection.
     * @param codeSet The codes associated with the projection.
     * @param projectionParams The projection parameters.
     */
    public Projection( String displayName,
                       CodeSet codeSet,
                       ProjectionParams projectionParams )
    {
        // Parameters are required; a null display name is accepted as is.
        ArgumentValidator.assertNotNullReference( "projectionParams", projectionParams );

        m_displayName = displayName;
        // A null code set becomes an empty one, so getCodes never returns null.
        m_codeSet = codeSet == null ?
                    new CodeSet() :
                    codeSet;
        m_projectionParams = projectionParams;
    }

    /**
     * Get the projection parameters.
     *
     * @return Returns the projection parameters.
     */
    public ProjectionParams getProjectionParams()
    {
        return m_projectionParams;
    }

    /**
     * Get the display name of the projection.
     *
     * @return Returns the display name of the projection.
     */
    public String getDisplayName()
    {
        return m_displayName;
    }

    /**
     * Get the codes associated with the projection.
     *
     * @return Returns The codes associated with the projection.
     */
    public CodeSet getCodes()
    {
        return m_codeSet;
    }

    /**
     * Transform from (longitude, latitude) to (x, y).
     *
     * @param sourceLongLat    The (longitude, latitude) in.
     * @param destinationProjXY The (x, y) in.
     * @return Returns The (x, y).
     */
    public abstract DirectPosition fromLongLat( DirectPosition sourceLongLat, DirectPosition destinationProjXY );

    /**
     * Transform from (x, y) to (longitude, latitude).
     *
     * @param sourceProjXY      The (x, y) in.
     * @param destinationLongLat The (longitude, latitude).
     * @return Returns The (longitude, latitude).
     */
    public abstract DirectPosition toLongLat( DirectPosition sourceProjXY, DirectPosition destinationLongLat );

    /**
     * Determine whether the specified projection is equivalent to this one,
     * or not.
     *
     * @param other The projection to compare.
     * @return Returns true if equivalent, otherwise false.
     */
    public boolean equivalent( Projection other )
    {
        // Two projections are equivalent only when they are the same concrete class and their
        // parameters are equivalent; display name and codes are ignored.
        if( other == null )
            return false;

        return this.m_projectionParams.equivalent( other.getProjectionParams() ) &&
               (this.getClass().equals( other.getClass() ));
    }
}
