/*
 * Implements an equidistant cylindrical projection registered under the mapinfo code projection33.
 * The nested projection caches the origin latitude, origin longitude, standard parallel and its
 * cosine once in calcInternals at construction, and both transforms read only those values and the
 * ellipsoid's semi-major axis, used as a sphere radius. Easting is proportional to the longitude
 * offset times cos of the standard parallel and northing to the latitude offset, so each direction
 * is a linear scaling plus unit conversion and a false origin shift.
 */
package com.zalberio.midev.coordsys.projection;

import com.zalberio.midev.coordsys.CodeSet;
import com.zalberio.midev.coordsys.util.CoordSysUtilities;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.unit.AngularUnit;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.util.Code;
import com.zalberio.midev.util.MathUtil;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Provider of {@link Projection}s implementing an equidistant cylindrical projection.
 */
public final class EquidistantCylindricalFactory implements IProjectionFactory
{
    private static final ProjectionParamType [] PARAM_INFO = new ProjectionParamType [] {
            ProjectionParamType.ORIGIN_LONGITUDE,
            ProjectionParamType.STANDARD_PARALLEL_1,
            ProjectionParamType.FALSE_EASTING,
            ProjectionParamType.FALSE_NORTHING
    };
    
    private static final Set<Code> CODE_SET;
    /**
     * Filled once at class load; the read-only set is shared by every projection this factory
     * creates.
     */
    static
    {
        Set<Code> result = new HashSet<Code>();
        result.add(new Code("mapinfo", "projection33"));
        CODE_SET = Collections.unmodifiableSet(result);
    }
    
    /** {@inheritDoc} */
    public Projection createProjection(ProjectionParams projectionParams) 
    {
        // A fresh CodeSet wraps the shared codes for each projection built.
        return new EquidistantCylindrical(new CodeSet(getSupportedCodes()), projectionParams);
    }

    /**
     * {@inheritDoc}
     */
    public ProjectionParamType [] getParamInfo() 
    {
        return PARAM_INFO;
    }

    /**
     * {@inheritDoc}
     */
    public Set<Code> getSupportedCodes() 
    {
        return CODE_SET;
    }

    private static class EquidistantCylindrical extends Projection implements Serializable
    {
        /**
         * The origin latitude in radians.
         */
        double m_phi0;
        
        /**
         * The standard parallel in radians.
         */
        double m_phi;
        
        /**
         * cos(m_phi)
         */
        double m_cosphi;

        /**
         * The origin longitude in radians.
         */
        double m_lambda0;

        /**
         * Constructs an EquidistantCylindrical projection
         * @param code The codes representing this projection
         * @param projectionParams The parameters for this projection
         */
        public EquidistantCylindrical(CodeSet code, ProjectionParams projectionParams)
        {
            super("Equidistant Cylindrical", code, projectionParams);
            // Caches the angles both transforms rely on; neither recomputes them.
            calcInternals();
        }

        /**
         * Calculates internal parameter for this projection
         */
        private void calcInternals() 
        {
            ProjectionParams projectionParams = getProjectionParams();

            m_phi0 = CoordSysUtilities.convertClip(projectionParams.getOriginLatitude(), 
                    AngularUnit.RADIAN, 
                    -90.0, 90.0);
            // The standard parallel is limited by the ±80 bounds, keeping m_cosphi away from zero
            // (cos 80° ≈ 0.174) since toLongLat divides by it.
            m_phi = CoordSysUtilities.convertClip(projectionParams.getStandardParallel1(), 
                    AngularUnit.RADIAN, 
                    -80.0, 80.0);
            m_cosphi = Math.cos(m_phi);
            m_lambda0 = CoordSysUtilities.convertClip(projectionParams.getOriginLongitude(),
                    AngularUnit.RADIAN,
                    -360.0, 360.0);
        }

        /** {@inheritDoc} */
        @Override
        public DirectPosition fromLongLat(DirectPosition source, DirectPosition destination) 
        {
            ProjectionParams projectionParams = getProjectionParams();

            double x = source.getX();
            double y = source.getY();

            // Input longitude is bounded to ±180 here, while toLongLat bounds its output to ±360.
            x = CoordSysUtilities.convertClip(x, 
                    AngularUnit.DEGREE, 
                    AngularUnit.RADIAN, 
                    -180.0, 180.0);
            y = CoordSysUtilities.convertClip(y, 
                    AngularUnit.DEGREE, 
                    AngularUnit.RADIAN, 
                    -90.0, 90.0);
            
            // x is measured from the origin longitude and scaled by cos of the standard parallel.
            x = projectionParams.getEllipsoid().getSemiMajorAxis() * (x - m_lambda0) * m_cosphi;
            // Example: with a standard parallel of 60° (cos 0.5), a point 10° east of the origin
            // longitude gives x = a·0.1745·0.5 ≈ 0.0873a; y is the latitude offset in radians
            // times a.
            y = (y - m_phi0) * projectionParams.getEllipsoid().getSemiMajorAxis();
           
            // convert projection to projection/length units
            x = LinearUnit.convert(x, 
                    projectionParams.getEllipsoid().getAxisUnit(), 
                    projectionParams.getLinearUnit());
            y = LinearUnit.convert(y, 
                    projectionParams.getEllipsoid().getAxisUnit(), 
                    projectionParams.getLinearUnit());
            
            // shift false northing & easting to projection/length coordinates
            x += projectionParams.getFalseEasting().getValue();
            // Both offsets are added as getValue() returns them, after x and y are converted into
            // the projection's linear unit.
            y += projectionParams.getFalseNorthing().getValue();
            
            destination.setXY(x, y);
            
            return destination;
        }

        /** {@inheritDoc} */
        @Override
        public DirectPosition toLongLat(DirectPosition source, DirectPosition destination) 
        {
            // Undoes fromLongLat in reverse order: false origin, unit conversion, then the linear
            // scaling.
            ProjectionParams projectionParams = getProjectionParams();

            // translate out false origin
            double x = source.getX() - projectionParams.getFalseEasting().getValue();
            double y = source.getY() - projectionParams.getFalseNorthing().getValue();
            
            // convert units to base
            x = LinearUnit.convert(x, 
                    projectionParams.getLinearUnit(), 
                    projectionParams.getEllipsoid().getAxisUnit());
            y = LinearUnit.convert(y, 
                    projectionParams.getLinearUnit(), 
                    projectionParams.getEllipsoid().getAxisUnit());
            
            //TODO: think about how to properly compute the 'radius'
            y = MathUtil.clip(y, -1.0e9, 1.0e9);
            
            // Divides by a·cos of the standard parallel, nonzero because of the ±80 bounds in
            // calcInternals; only y is bounded beforehand.
            x = x / (projectionParams.getEllipsoid().getSemiMajorAxis() * m_cosphi) + m_lambda0;
            // Latitude offset back in radians from the origin latitude, e.g. y = 0.0873a returns
            // about 5° north of it.
            y = y / projectionParams.getEllipsoid().getSemiMajorAxis() + m_phi0;
            
            // convert radians to degrees, and range normalize 
            destination.setXY( 
                    CoordSysUtilities.convertClip(x,
                            AngularUnit.RADIAN, AngularUnit.DEGREE, 
                            -360.0, 360.0),
                    CoordSysUtilities.convertClip(y, 
                            AngularUnit.RADIAN, AngularUnit.DEGREE, 
                            -90.0, 90.0));
            
            return destination;
        }        
    }

}
