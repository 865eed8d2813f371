/*
 * Builds and evaluates an ellipsoidal equidistant conic projection registered under the mapinfo
 * code projection6. createProjection wraps the factory's fixed code set in a CodeSet and
 * constructs the nested projection, whose constructor runs calcInternals once to fill every cached
 * field; fromLongLat and toLongLat then only read those fields. The forward path turns a latitude
 * into a meridional distance M by a series in the eccentricity, then into a radius rho and an
 * angle theta about the cone apex. The inverse reverses that, recovering the rectifying latitude
 * from M and the latitude from it by a second series. Both directions convert between the
 * ellipsoid's axis unit and the projection's linear unit and apply the false origin.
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
 * Factory class for building EquidistantConic projections.
 */
public class EquidistantConicFactory implements IProjectionFactory
{

    /**
     * Parameters reported through getParamInfo; calcInternals reads the origin longitude, origin
     * latitude and both parallels, and the transforms apply the false easting and northing.
     */
    private static final ProjectionParamType [] PARAM_INFO = new ProjectionParamType [] {
            ProjectionParamType.ORIGIN_LONGITUDE,
            ProjectionParamType.ORIGIN_LATITUDE,
            ProjectionParamType.STANDARD_PARALLEL_1,
            ProjectionParamType.STANDARD_PARALLEL_2,
            ProjectionParamType.FALSE_EASTING,
            ProjectionParamType.FALSE_NORTHING
    };

    /**
     * {@inheritDoc}
     */
    public ProjectionParamType [] getParamInfo() 
    {
        return PARAM_INFO;
    }

    private static final Set<Code> CODE_SET;
    /**
     * Built once at class load and wrapped unmodifiable, so getSupportedCodes hands every caller
     * the same read-only set.
     */
    static
    {
        Set<Code> result = new HashSet<Code>();
        result.add(new Code("mapinfo", "projection6"));
        CODE_SET = Collections.unmodifiableSet(result);
    }

    /**
     * {@inheritDoc}
     */
    public Set<Code> getSupportedCodes() 
    {
        return CODE_SET;
    }

    /**
     * {@inheritDoc}
     */
    public Projection createProjection(ProjectionParams projectionParams) 
    {
        // Each call builds a new projection with its own CodeSet around the shared codes; all
        // derived constants are computed in its constructor.
        return new EquidistantConic(new CodeSet(getSupportedCodes()), projectionParams);
    }

    /**
     * Represents a Equidistant Conic projection.
     *
     */
    private static class EquidistantConic extends Projection implements Serializable
    {
        /**
         * The Origin Longitude
         */
        private double m_lambda0;
        
        /**
         * The cone constant
         */
        private double m_n;
        
        /**
         * The semi-major axis multiplied by G
         */
        private double m_aG;
        
        /**
         * The value of rho at the Origin Latitude
         */
        private double m_rho0;
        
        /**
         * Coefficients for computing the meridional distance from a latitude
         */
        private double m_MultY, m_Aprime, m_Bprime, m_Cprime;
        
        /**
         * Coefficients for computing a latitude from the rectifying latitude
         */
        private double m_Aprime2, m_Bprime2, m_Cprime2, m_Dprime2;
        
        /**
         * Whether m_n is negative
         */
        private boolean m_bNegativeN;
        
        /**
         * Constructs an Equidistant Conic Projection.
         * @param codeSet The set of codes naming this projection.
         * @param projectionParams The parameters for this projection.
         */
        public EquidistantConic(CodeSet codeSet, ProjectionParams projectionParams)
        {
            super("Equidistant Conic", codeSet, projectionParams);
            // Must run before any transform, since fromLongLat and toLongLat only read the fields
            // it sets and never recompute them.
            calcInternals();
        }
        
        /**
         * Calculates the internal parameters for this projection.
         */
        private void calcInternals()
        {
            ProjectionParams projectionParams = getProjectionParams();
            
            // Index 0 is the origin latitude and indexes 1 and 2 the two standard parallels, in
            // phi, m and M alike; m[0] is never filled.
            double [] phi = new double [3];
            double [] m = new double [3];
            double [] M = new double [3];
            
            m_lambda0 = CoordSysUtilities.convertClip(projectionParams.getOriginLongitude(), 
                    AngularUnit.RADIAN, 
                    -360.0, 360.0);
            // make sure the eccentricity is calculated!
            projectionParams.getEllipsoid().getEccentricity();
            phi[0] = CoordSysUtilities.convertClip(projectionParams.getOriginLatitude(), 
                    AngularUnit.RADIAN, 
                    -90.0, 90.0);
            phi[1] = CoordSysUtilities.convertClip(projectionParams.getStandardParallel1(), 
                    AngularUnit.RADIAN, 
                    -90.0, 90.0);
            phi[2] = CoordSysUtilities.convertClip(projectionParams.getStandardParallel2(), 
                    AngularUnit.RADIAN, 
                    -90.0, 90.0);
            
            // Powers of e² used by the meridional distance series.
            final double e4 = projectionParams.getEllipsoid().getEccentricitySquared()
                * projectionParams.getEllipsoid().getEccentricitySquared();
            final double e6 = projectionParams.getEllipsoid().getEccentricitySquared() * e4;
            
            // meridional distance series coefficients
            m_MultY = projectionParams.getEllipsoid().getSemiMajorAxis() * 
                    (1 - projectionParams.getEllipsoid().getEccentricitySquared()/4 - 3*e4/64 - 5*e6/256);
            
            // A, B and C are the sin 2φ, sin 4φ and sin 6φ coefficients of the series M =
            // m_MultY·φ + A sin 2φ + B sin 4φ + C sin 6φ, already scaled by the semi-major axis.
            double A, B, C;
            A = projectionParams.getEllipsoid().getSemiMajorAxis() * 
                    -(3*projectionParams.getEllipsoid().getEccentricitySquared()/8 + 3*e4/32 + 45*e6/1024);
            B = projectionParams.getEllipsoid().getSemiMajorAxis() * (15*e4/256 + 
                    45*e6/1024);
            C = projectionParams.getEllipsoid().getSemiMajorAxis() * -35*e6/3072;
            
            // Using sin 4φ = 2 sin 2φ cos 2φ and sin 6φ = sin 2φ(4cos² 2φ − 1), the series becomes
            // sin 2φ·((A − C) + cos 2φ·(2B + cos 2φ·4C)), so each evaluation needs one sine and
            // one cosine.
            m_Aprime = A - C;
            m_Bprime = 2*B;
            m_Cprime = 4*C;
            
            // meridional distance for the origin latitude and both standard parallels
            for (int i = 0; i < 3; i++)
            {
                double phi2 = phi[i]*2;
                double cosphi2 = Math.cos(phi2);
                M[i] = m_MultY * phi[i] + (Math.sin(phi2) *
                        (m_Aprime + cosphi2*(m_Bprime + cosphi2*m_Cprime )));
            }
            
            // m = cos φ / sqrt(1 − e² sin² φ) for each standard parallel; unlike M it carries no
            // semi-major axis factor.
            for (int i = 1; i < 3; i++)
            {
                double sinphi = Math.sin(phi[i]);
                m[i] = Math.cos(phi[i])/Math.sqrt(1 - projectionParams.getEllipsoid().getEccentricitySquared() * sinphi * sinphi);
            }
            
            double temp;
            // The cone constant is a(m1 − m2)/(M2 − M1); when both parallels give the same M, as
            // when they are equal, the division is skipped and sin φ1 is used as for a single
            // parallel.
            if ((temp = (M[2] - M[1])) != 0.0)
            {
                m_n = (projectionParams.getEllipsoid().getSemiMajorAxis() * 
                        (m[1] - m[2]))/
                        temp;
            }
            else
                m_n = Math.sin(phi[1]);  // single standard parallel
            
            // A zero cone constant, e.g. a single parallel on the equator where sin 0 = 0, or
            // parallels at ±30° whose m values match, would make toLongLat divide theta by zero,
            // so 1 is used instead.
            if (m_n == 0)
                m_n = 1;
            
            // Cached so toLongLat can flip signs before atan2 when the cone constant is negative.
            m_bNegativeN = (m_n < 0);
            
            // G places the apex: aG − M1 = a·m1/n, so rho at the first standard parallel is a·m1/n
            // and rho at any latitude is aG − M.
            double G = m[1]/m_n + M[1]/projectionParams.getEllipsoid().getSemiMajorAxis();
            
            m_aG = projectionParams.getEllipsoid().getSemiMajorAxis() * G;
            
            // value of rho at latitude of origin
            m_rho0 = m_aG - M[0];
            
            // coefficients for the inverse series
            temp = Math.sqrt(1 - projectionParams.getEllipsoid().getEccentricitySquared());
            
            // e1 = (1 − sqrt(1 − e²))/(1 + sqrt(1 − e²)) drives the series φ = μ + A sin 2μ + B
            // sin 4μ + C sin 6μ + D sin 8μ that turns the rectifying latitude back into a
            // latitude.
            double e1 = (1 - temp)/(1 + temp);
            
            final double e12 = e1*e1;
            final double e13 = e12*e1;
            final double e14 = e12*e12;
            
            A = (3*e1/2 - 27*e13/32);
            B = (21*e12/16 - 55*e14/32);
            C = (151*e13/96);
            final double D1 = (1097*e14/512);
            
            // Folded like the forward series, also using sin 8μ = sin 2μ(8cos³ 2μ − 4cos 2μ), so
            // toLongLat evaluates sin 2μ times a cubic in cos 2μ.
            m_Aprime2 = A - C;
            m_Bprime2 = 2*B - 4*D1;
            m_Cprime2 = 4*C;
            m_Dprime2 = 8*D1;
        }
        
         /** {@inheritDoc} */
        @Override
        public DirectPosition fromLongLat(DirectPosition source, DirectPosition destination) 
        {
            ProjectionParams projectionParams = getProjectionParams();

            // preparing...
            double x = CoordSysUtilities.convertClip(source.getX(), 
                    AngularUnit.DEGREE, 
                    AngularUnit.RADIAN, 
                    -360.0, 360.0);
            double y = CoordSysUtilities.convertClip(source.getY(), 
                    AngularUnit.DEGREE, 
                    AngularUnit.RADIAN, 
                    -90.0, 90.0);
            
            double phi = y;
            
            // Angle about the apex: the longitude offset in radians scaled by the cone constant,
            // e.g. 10° east of the origin with n = 0.5 gives about 0.0873 rad.
            double theta = m_n*(x - m_lambda0);
            
            // meridional distance; m_Aprime, m_Bprime, m_Cprime are set above
            double phi2 = phi*2;
            double cosphi2 = Math.cos(phi2);
            // Same folded series as calcInternals; at φ = 0 the sine term vanishes, M = 0 and so
            // rho = aG.
            double M = (m_MultY * phi) + (Math.sin(phi2) *
                    (m_Aprime + cosphi2*(m_Bprime + cosphi2*m_Cprime )));
            
            double rho = m_aG - M;
            
            x = rho * Math.sin(theta);
            // At the origin latitude and origin longitude rho = m_rho0 and theta = 0, giving x = y
            // = 0 before the false origin is added.
            y = m_rho0 - rho * Math.cos(theta);
            
            // x and y are in the ellipsoid's axis unit until converted; false easting and northing
            // are read in the projection's linear unit and added after conversion.
            destination.setXY(LinearUnit.convert(x, projectionParams.getEllipsoid().getAxisUnit(), 
                    projectionParams.getLinearUnit()) +
                    projectionParams.getFalseEasting().getValue(projectionParams.getLinearUnit()),
                    LinearUnit.convert(y, projectionParams.getEllipsoid().getAxisUnit(),
                            projectionParams.getLinearUnit()) +
                            projectionParams.getFalseNorthing().getValue(projectionParams.getLinearUnit()));
            return destination;
        }

        /** {@inheritDoc} */
        @Override
        public DirectPosition toLongLat(DirectPosition source, DirectPosition destination) 
        {
            // The false origin is removed in the projection's linear unit before converting into
            // the ellipsoid's axis unit, the reverse of fromLongLat's order.
            ProjectionParams projectionParams = getProjectionParams();

            // preparing...
            double x = LinearUnit.convert(source.getX() - 
                    projectionParams.getFalseEasting().getValue(projectionParams.getLinearUnit()),
                    projectionParams.getLinearUnit(), 
                    projectionParams.getEllipsoid().getAxisUnit());
            double y = LinearUnit.convert(source.getY() - 
                    projectionParams.getFalseNorthing().getValue(projectionParams.getLinearUnit()), 
                    projectionParams.getLinearUnit(), 
                    projectionParams.getEllipsoid().getAxisUnit());
            
            // Bounds both coordinates to ±1e9 axis units before squaring and atan2.
            x = MathUtil.clip(x, -1.0e9, 1.0e9);
            y = MathUtil.clip(y, -1.0e9, 1.0e9);
            
            double ydiff = m_rho0 - y;
            
            // Distance from the apex, which lies m_rho0 above the false origin.
            double rho = Math.sqrt(x*x + ydiff*ydiff);
            
            // For a negative cone constant rho and both offsets are negated, so rho keeps the sign
            // of aG − M from fromLongLat and atan2 returns theta with the sign fromLongLat
            // produced.
            if (m_bNegativeN)
            {
                rho = -rho;
                x = -x;
                ydiff = -ydiff;
            }
            
            // At the apex both arguments are zero, and after the negation above they can be -0.0,
            // for which atan2 returns −π; forcing 0 keeps the longitude at the origin there.
            double theta = ((x == 0) && (ydiff == 0)) ? 0 : Math.atan2(x, ydiff);
             
            // Inverts rho = aG − M from fromLongLat.
            double M = m_aG - rho;
            
            // rectifying latitude
            double mu = M/m_MultY;
            
            // Inverts theta = n(λ − λ0); m_n is never zero after calcInternals.
            x = m_lambda0 + (theta/m_n);
            
            // latitude from the rectifying latitude, with mu factored out
            double mu2 = mu*2;
            double cosmu2 = Math.cos(mu2);
            // mu plus the folded inverse series; on a sphere e² = 0 gives e1 = 0, every
            // coefficient 0, and the latitude equals mu.
            y = mu + (Math.sin(mu2) *
                    (m_Aprime2 + cosmu2*(m_Bprime2 + cosmu2*(m_Cprime2 + cosmu2*m_Dprime2))));
            
            // Output is in degrees, bounded with the same ±360 and ±90 limits that fromLongLat
            // applies to its input.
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
