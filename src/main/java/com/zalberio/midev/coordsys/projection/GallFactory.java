/*
 * Implements the Gall projection on a sphere whose radius is the ellipsoid's semi-major axis,
 * registered under the mapinfo code projection17. The nested projection precomputes two scale
 * factors and the origin longitude at construction; fromLongLat scales the longitude offset
 * linearly and the latitude through tan(φ/2), and toLongLat applies the exact inverses. Neither
 * direction applies a false easting or northing, matching the single origin-longitude parameter it
 * declares.
 */
package com.zalberio.midev.coordsys.projection;

import com.zalberio.midev.coordsys.CodeSet;
import com.zalberio.midev.coordsys.util.CoordSysUtilities;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.unit.AngularUnit;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.util.Code;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Factory class for instances of Gall {@link Projection}s.
 */
public class GallFactory implements IProjectionFactory 
{
    /**
     * Holds information about the parameters that this projection
     * uses.  ONLY ORIGIN LONGITUDE
     */
    private static final ProjectionParamType [] PARAM_INFO = 
        new ProjectionParamType [] { 
            ProjectionParamType.ORIGIN_LONGITUDE };

    /**
     * {@inheritDoc}
     */
    public ProjectionParamType [] getParamInfo() {
        return PARAM_INFO;
    }
    /**
     * Set of codes supported by this factory.
     */
    private static final Set<Code> CODE_SET;
    /**
     * Built once at class load; every Gall projection shares this read-only set.
     */
    static
    {
        Set<Code> result = new HashSet<Code>();
        result.add(new Code("mapinfo", "projection17"));
        CODE_SET = Collections.unmodifiableSet(result);
    }
    /**
     * {@inheritDoc}
     */
    public Set<Code> getSupportedCodes() {
        return CODE_SET;
    }

    /**
     * {@inheritDoc}
     */
    public Projection createProjection(ProjectionParams projectionParams) {
        // Each projection gets its own CodeSet around the shared codes.
        return new Gall(new CodeSet(getSupportedCodes()), projectionParams);
    }

    /**
     * Implementation of the Gall projection.
     */
    private static class Gall extends Projection implements Serializable 
    {
        /**
         * The Origin Longitude.
         */
        private double m_lambda0;
        
        /**
         * Constant multipliers.
         */
        private double m_MultX,m_MultY;
        
        /**
         * Constructor
         * @param code The code for the Gall projection.
         * @param projectionParams The parameters used to create a Gall projection.
         */
        public Gall(CodeSet code, ProjectionParams projectionParams) 
        {
            super("Gall", code, projectionParams);
            // Sets the scale factors and origin longitude that both transforms read.
            calcInternals();
        }
        
        /**
         * Calculates the internal values used by this projection.
         */
        private void calcInternals()
        {
            ProjectionParams projectionParams = getProjectionParams();
            
            // Only the semi-major axis is used, so the eccentricity has no effect on this
            // projection.
            double R = projectionParams.getEllipsoid().getSemiMajorAxis();
            double sqr2 = Math.sqrt(2);
            // x and y scale factors: m_MultX = R/√2 ≈ 0.7071R and m_MultY = R(1 + √2/2) ≈ 1.7071R.
            m_MultX = R/sqr2;
            m_MultY = R*(1+(sqr2/2));
            // Origin longitude in radians, with the ±360 bounds passed to convertClip.
            m_lambda0 = CoordSysUtilities.convertClip(projectionParams.getOriginLongitude(), 
                    AngularUnit.RADIAN, 
                    -360.0,360.0);
        }

        /** {@inheritDoc} */
        @Override
        public DirectPosition fromLongLat(DirectPosition source, DirectPosition destination) 
        {
            ProjectionParams projectionParams = getProjectionParams();
         
            double x = CoordSysUtilities.convertClip(source.getX(), 
                    AngularUnit.DEGREE, 
                    AngularUnit.RADIAN, 
                    -360.0, 360.0);
            double y = CoordSysUtilities.convertClip(source.getY(), 
                    AngularUnit.DEGREE, 
                    AngularUnit.RADIAN, 
                    -90.0, 90.0);
            
            // forward equation for x
            x = m_MultX * (x-m_lambda0);
            // forward equation for y
            y = m_MultY * Math.tan(y/2);
        
            // Converted from the axis unit to the projection's linear unit with no false origin;
            // e.g. at latitude 90° tan(45°) = 1, so y = m_MultY ≈ 1.7071R, and at the equator y =
            // 0.
            destination.setXY(LinearUnit.convert(x, 
                    projectionParams.getEllipsoid().getAxisUnit(),
                    projectionParams.getLinearUnit()),
                    LinearUnit.convert(y, 
                            projectionParams.getEllipsoid().getAxisUnit(),
                            projectionParams.getLinearUnit())
            );

            return destination;
        }

        /** {@inheritDoc} */
        @Override
        public DirectPosition toLongLat(DirectPosition source, DirectPosition destination) 
        {
            ProjectionParams projectionParams = getProjectionParams();
            double x = LinearUnit.convert(source.getX(),
                    projectionParams.getLinearUnit(),
                    projectionParams.getEllipsoid().getAxisUnit());
            double y = LinearUnit.convert(source.getY(), 
                            projectionParams.getLinearUnit(),
                            projectionParams.getEllipsoid().getAxisUnit());
            
            // Inverse of x = m_MultX(λ − λ0), in radians.
            x = m_lambda0 + (x/m_MultX);
            // atan returns within ±π/2, so doubling gives a latitude within ±π; y = m_MultY maps
            // back to exactly π/2, i.e. 90°.
            y = Math.atan(y/m_MultY) * 2;
            // Degrees out, bounded to ±360 and ±90.
            destination.setXY(
                    CoordSysUtilities.convertClip(x, 
                            AngularUnit.RADIAN,
                            AngularUnit.DEGREE,
                            -360.0,
                            360.0),
                    CoordSysUtilities.convertClip(y, 
                            AngularUnit.RADIAN,
                            AngularUnit.DEGREE,
                            -90.0,
                            90.0));
            return destination;
        }
    }
}
