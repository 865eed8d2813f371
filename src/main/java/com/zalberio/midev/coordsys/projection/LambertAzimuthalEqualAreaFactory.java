/*
 * Builds Lambert Azimuthal Equal-Area projections: the factory reports its parameter list and
 * supported codes, and createProjection picks a MapInfo code by aspect before building the private
 * projection class. That class computes its constants once in calcInternals. After that,
 * fromLongLat maps degrees to planar coordinates in the projection's linear unit, and toLongLat
 * maps them back. Both directions branch three ways on m_polar (north pole, south pole, or
 * oblique/equatorial), and the inverse also branches on whether the ellipsoid is a sphere.
 */
package com.zalberio.midev.coordsys.projection;

import com.zalberio.midev.coordsys.CodeSet;
import com.zalberio.midev.coordsys.Ellipsoid;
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
 * Factory for the Lambert Azimuthal Equal-Area projection.  Supports EPSG:9820 and MapInfo projection4 and projection29.
 */
public class LambertAzimuthalEqualAreaFactory implements IProjectionFactory
    {

    /**
     * Parameter order reported to callers: origin longitude, origin latitude, then range, the
     * angular extent used to bound results in both directions.
     */
    private static final ProjectionParamType[] PARAM_INFO = new ProjectionParamType[]{ProjectionParamType.ORIGIN_LONGITUDE, ProjectionParamType.ORIGIN_LATITUDE, ProjectionParamType.RANGE};

    private static final Set<Code> CODE_SET;

    static
        {
        Set<Code> result = new HashSet<Code>();
        result.add(new Code("epsg", "9820"));
        result.add(new Code("mapinfo", "projection4"));   // polar aspect
        result.add(new Code("mapinfo", "projection29"));   // oblique / equatorial aspect
        // Wrapped as unmodifiable because getSupportedCodes hands out this shared instance
        // directly to every caller.
        CODE_SET = Collections.unmodifiableSet(result);
        }

    public LambertAzimuthalEqualAreaFactory()
        {
        }

    @Override
    public ProjectionParamType[] getParamInfo()
        {
        return PARAM_INFO;
        }

    @Override
    public Set<Code> getSupportedCodes()
        {
        return CODE_SET;
        }

    @Override
    public Projection createProjection(ProjectionParams projectionParams)
        {
        CodeSet codeSet;
        double jStart = projectionParams.getOriginLatitude().getValue(AngularUnit.DEGREE);
        // The raw degree value is compared exactly, so only an origin of exactly 90 or -90 gets
        // projection4; 89.999 gets projection29. Both code sets carry EPSG 9820.
        if ((jStart != 90) && (jStart != -90))
        codeSet = new CodeSet(new Code("mapinfo", "projection29"), new Code("epsg", "9820"));
        else
            codeSet = new CodeSet(new Code("mapinfo", "projection4"), new Code("epsg", "9820"));
        return new LambertAzimuthalEqualArea(codeSet, projectionParams);
        }

    /**
     * Projection state is fixed at construction: calcInternals derives every member below from the
     * parameters, and the transform methods only read them.
     */
    private static class LambertAzimuthalEqualArea extends Projection implements Serializable
        {
        // Members
        private double m_phi1;
        private double m_sinphi1;
        private double m_cosphi1;
        private boolean m_bZeroE;
        private double m_R2;
        private double m_lambda0;
        private double m_radius;
        private double m_MinY;
        private double m_MaxY;
        private int m_polar;
        /**
         * q at the pole; dividing any q by it gives the sine of the authalic latitude.
         */
        private double m_qp;
        private double m_beta1;
        /**
         * Radius of the sphere with the same area as the ellipsoid; on a sphere qp is 2, so Rq
         * equals the semi-major axis.
         */
        private double m_Rq;
        /**
         * Scale applied to x and removed from y in the oblique ellipsoidal formulas; exactly 1 on
         * a sphere.
         */
        private double m_D;

        // Coefficients of the series for the ellipsoidal inverse function
        private double m_Aprime;
        private double m_Bprime;
        private double m_Cprime;

        public LambertAzimuthalEqualArea (CodeSet codeSet, ProjectionParams projectionParams)
            {
            super("Lambert Azimuthal Equal-Area", codeSet, projectionParams);
            calcInternals();
            }

        private void calcInternals()
            {
            ProjectionParams projectionParams = getProjectionParams();
                    // lambda0
            m_lambda0 = CoordSysUtilities.convertClip(projectionParams.getOriginLongitude(), AngularUnit.RADIAN, -360, 360);

            m_phi1 = MathUtil.clip(projectionParams.getOriginLatitude().getValue(AngularUnit.DEGREE), -90, 90);
            // Set from the clipped degree value before conversion to radians, so the exact
            // comparison with 90 works on the degree value rather than a rounded radian.
            m_polar = (m_phi1 == 90) ? 1 : ((m_phi1 == -90) ? -1 : 0);
            m_phi1 = Math.toRadians(m_phi1);

            m_sinphi1 = Math.sin(m_phi1);
            m_cosphi1 = Math.cos(m_phi1);
            m_R2 = projectionParams.getEllipsoid().getSemiMajorAxis() * 2.0;
            m_bZeroE = projectionParams.getEllipsoid().getEccentricitySquared() == 0;

            // m1 is used only to build m_D, and q1 only to build m_beta1.
            double m1 = MfromPhi(m_phi1, projectionParams.getEllipsoid());
            double q1 = QfromPhi(m_phi1, projectionParams.getEllipsoid());
            m_qp = QfromPhi(Math.PI / 2, projectionParams.getEllipsoid());   // at polar

            // beta naught
            m_beta1 = Math.asin(MathUtil.clip(q1 / m_qp, -1, 1));
            // Rq
            m_Rq = projectionParams.getEllipsoid().getSemiMajorAxis() * Math.sqrt(m_qp / 2.0);

            if (m_bZeroE)
                {
                m_D = 1.0;
                }
            else
                {
                m_D = (projectionParams.getEllipsoid().getSemiMajorAxis() * m1) / (m_Rq * Math.cos(m_beta1));
                }

            double range = CoordSysUtilities.convertClip(projectionParams.getRange(), AngularUnit.RADIAN, 1.0, 180.0);
            // Chord of the cap spanned by range. With range = π, sin(π/2) = 1 and the radius is
            // 2a, the whole-globe disc on a sphere; fromLongLat pulls any point beyond it back
            // onto this circle.
            m_radius = m_R2 * Math.sin(range / 2.0);
            // Latitude window around the origin, held in radians and kept within the poles;
            // toLongLat clips its results to it.
            m_MinY = MathUtil.clip(m_phi1 - range, -Math.PI / 2, Math.PI / 2);
            m_MaxY = MathUtil.clip(m_phi1 + range, -Math.PI / 2, Math.PI / 2);

            // Coefficients of the series for the inverse function
            double e4 = projectionParams.getEllipsoid().getEccentricitySquared() * projectionParams.getEllipsoid().getEccentricitySquared();
            double e6 = projectionParams.getEllipsoid().getEccentricitySquared() * e4;
            double A = projectionParams.getEllipsoid().getEccentricitySquared() / 3.0 + 31.0 * e4 / 180.0 + 517.0 * e6 / 5040.0;
            double B = 23.0 * e4 / 360.0 + 251.0 * e6 / 3780.0;
            double C = 761.0 * e6 / 45360.0;

            // A·sin2β + B·sin4β + C·sin6β is rewritten using sin4β = 2·sin2β·cos2β and sin6β =
            // sin2β·(4cos²2β − 1), which gives sin2β·((A − C) + 2B·cos2β + 4C·cos²2β), the nested
            // form evaluated in toLongLat.
            m_Aprime = A - C;
            m_Bprime = 2 * B;
            m_Cprime = 4 * C;
            }

        @Override
        public DirectPosition fromLongLat (DirectPosition source, DirectPosition destination)
        {
        ProjectionParams projectionParams = getProjectionParams();

        double x = CoordSysUtilities.convertClip(source.getX(), AngularUnit.DEGREE, AngularUnit.RADIAN, -360, 360);
        double y = CoordSysUtilities.convertClip(source.getY(), AngularUnit.DEGREE, AngularUnit.RADIAN, -90, 90);

        double lambdadiff = x - m_lambda0;
        // On a sphere q = 2·sin(y), so at the north pole q equals qp = 2 and the polar branch
        // gives a zero radius: the point lands on the origin.
        double q = QfromPhi(y, projectionParams.getEllipsoid());
        if (1 == m_polar) {
            // North polar
            double temp = m_qp - q;
            // q can exceed qp only through rounding near the pole; clamping avoids taking the
            // square root of a negative and getting NaN.
            if (temp < 0.0) temp = 0.0;
            temp = projectionParams.getEllipsoid().getSemiMajorAxis() * Math.sqrt(temp);
            x = temp * Math.sin(lambdadiff);
            y = -temp * Math.cos(lambdadiff);
            }
        else
            if (-1 == m_polar) {
                    // South polar
                double temp = q + m_qp;
                // Near the south pole q approaches −qp, and rounding can push the sum below zero.
                if (temp < 0.0) temp = 0.0;
                temp = projectionParams.getEllipsoid().getSemiMajorAxis() * Math.sqrt(temp);
                x = temp * Math.sin(lambdadiff);
                y = temp * Math.cos(lambdadiff);
                }
            else
                {
                double beta = Math.asin(MathUtil.clip(q / m_qp, -1, 1));

                double sinbeta = Math.sin(beta);
                double cosbeta = Math.cos(beta);
                double coslambdadiff = Math.cos(lambdadiff);

                // At the origin itself, beta equals m_beta1 and lambdadiff is 0, so the
                // denominator is 2, B = Rq, and both x and y come out 0.
                double B = m_Rq * Math.sqrt(2.0 / (1 + Math.sin(m_beta1) * sinbeta + Math.cos(m_beta1) * cosbeta * coslambdadiff));

                x = B * m_D * cosbeta * Math.sin(lambdadiff);
                y = (B / m_D) * (Math.cos(m_beta1) * sinbeta - Math.sin(m_beta1) * cosbeta * coslambdadiff);
                }

            double temp = Math.sqrt(x * x + y * y);
            // Points farther from the origin than m_radius are scaled back along their ray onto
            // that circle, so output never leaves the range disc.
            if (temp > m_radius)
                {
                temp = m_radius / temp;
                x *= temp;
                y *= temp;
                }

            // The formulas work in ellipsoid axis units, so the result is converted to the
            // projection's linear unit only here.
            destination.setXY(LinearUnit.convert(x, projectionParams.getEllipsoid().getAxisUnit(),
                    projectionParams.getLinearUnit()),
                LinearUnit.convert(y, projectionParams.getEllipsoid().getAxisUnit(),
                    projectionParams.getLinearUnit()));
            return destination;
            }

        @Override
        public DirectPosition toLongLat (DirectPosition source, DirectPosition destination)
            {
            ProjectionParams projectionParams = getProjectionParams();

            // The input is converted back to axis units first because m_R2, m_Rq and the
            // semi-major axis are all in those units.
            double x = LinearUnit.convert(source.getX(), projectionParams.getLinearUnit(), projectionParams.getEllipsoid().getAxisUnit());
            double y = LinearUnit.convert(source.getY(), projectionParams.getLinearUnit(), projectionParams.getEllipsoid().getAxisUnit());

        if (m_bZeroE)
            {
            double rho;
            // A zero rho skips the formulas that divide by rho and returns the origin directly.
            if (0 != (rho = Math.sqrt(x * x + y * y))) {

                double temp = rho / m_R2;
                double c = 2.0 * Math.asin(MathUtil.clip(temp, -1, 1));

                double cosc = Math.cos(c);
                if (0 != m_polar) {
                            // Polar aspect (north +1, south -1) on the sphere
                    x = m_lambda0 + Math.atan2(x, -m_polar * y);
                    y = Math.asin(MathUtil.clip(cosc * m_sinphi1, -1, 1));
                    }
                    else
                    {
                    double sinc = Math.sin(c);
                    x = m_lambda0 + Math.atan2(x * sinc, rho * m_cosphi1 * cosc - y * m_sinphi1 * sinc);
                    y = Math.asin(MathUtil.clip(cosc * m_sinphi1 + y * sinc * m_cosphi1 / rho, -1, 1));
                    }

                // Keeps the latitude inside the window set by range around the origin.
                y = MathUtil.clip(y, m_MinY, m_MaxY);
                }
            else
                    {
                x = m_lambda0;
                y = m_phi1;
                }
            }
        else {
            // Elliptical
            double rho = Math.sqrt(x / m_D * (x / m_D) + m_D * y * (m_D * y));
            double ce = 2.0 * Math.asin(MathUtil.clip(rho / (2.0 * m_Rq), -1, 1));
            double beta;

            if (0 != rho) {
                if (1 == m_polar) {
                    // North polar
                    rho = Math.sqrt(x * x + y * y);
                    // This expression equals qp for the ellipsoid, recomputed from e; the polar
                    // radius is a·sqrt(qp − q), so sinβ = q/qp = 1 − rho²/(a²·qp).
                    double temp = 1 - ((1 - projectionParams.getEllipsoid().getEccentricitySquared()) / (2 * projectionParams.getEllipsoid().getEccentricity())) * Math.log((1 - projectionParams.getEllipsoid().getEccentricity()) / (1 + projectionParams.getEllipsoid().getEccentricity()));
                    temp = (1 - (rho * rho / (projectionParams.getEllipsoid().getSemiMajorAxis() * projectionParams.getEllipsoid().getSemiMajorAxis() * temp)));
                    beta = Math.asin(MathUtil.clip(temp, -1, 1));

                    x = m_lambda0 + Math.atan2(x, -y);
                }
                else
                if (-1 == m_polar) {
                    // South polar
                    rho = Math.sqrt(x * x + y * y);
                    double temp = 1 - ((1 - projectionParams.getEllipsoid().getEccentricitySquared()) / (2 * projectionParams.getEllipsoid().getEccentricity())) * Math.log((1 - projectionParams.getEllipsoid().getEccentricity()) / (1 + projectionParams.getEllipsoid().getEccentricity()));
                    temp = (1 - (rho * rho / (projectionParams.getEllipsoid().getSemiMajorAxis() * projectionParams.getEllipsoid().getSemiMajorAxis() * temp)));
                    // The south form mirrors the north one: there the radius is a·sqrt(qp + q), so
                    // the sign of beta flips.
                    beta = -Math.asin(MathUtil.clip(temp, -1, 1));

                    x = m_lambda0 + Math.atan2(x, y);
                    }
                else
                    {
                    // rho is non-zero here, so dividing by it is defined.
                    double temp = Math.cos(ce) * Math.sin(m_beta1) + m_D * y * Math.sin(ce) * Math.cos(m_beta1) / rho;
                    beta = Math.asin(MathUtil.clip(temp, -1, 1));

                    temp = m_D * rho * Math.cos(m_beta1) * Math.cos(ce) - m_D * m_D * y * Math.sin(m_beta1) * Math.sin(ce);
                    x = m_lambda0 + Math.atan2(x * Math.sin(ce), temp);
                   }
                    }
            else
                    {
                        // At origin
                    x = m_lambda0;
                    // The origin's own authalic latitude converts back to the origin latitude
                    // through the series below.
                    beta = m_beta1;
                    }

            // Latitude from the authalic latitude by series in sin(2 * beta) and cos(2 * beta)
            double beta2 = 2.0 * beta;
            double cosbeta2 = Math.cos(beta2);
            // Converts authalic latitude to geodetic latitude using the nested series built from
            // m_Aprime, m_Bprime and m_Cprime.
            y = beta + Math.sin(beta2) * (m_Aprime + cosbeta2 * (m_Bprime + cosbeta2 * m_Cprime));
            y = MathUtil.clip(y, m_MinY, m_MaxY);
                    }

                // Brings longitude back into ±π after adding m_lambda0. For example, λ0 = 3 with
                // an offset of 1 gives 4, which becomes 4 − 2π ≈ −2.28.
                if (x > Math.PI) x -= 2 * Math.PI;
                if (x < -Math.PI) x += 2 * Math.PI;

                destination.setXY(CoordSysUtilities.convertClip(x, AngularUnit.RADIAN, AngularUnit.DEGREE, -360, 360),
                    CoordSysUtilities.convertClip(y, AngularUnit.RADIAN, AngularUnit.DEGREE, -90, 90));
                return destination;
                    }

        /**
         * Computes q for a latitude. On a sphere it reduces to 2·sinφ, so qp = 2 and q/qp = sinφ,
         * and authalic latitude equals geodetic latitude.
         */
        private static double QfromPhi(double phi, Ellipsoid ellipsoid)
            {
            double sinphi = Math.sin(phi);
            double sinphi2 = sinphi * sinphi;
            double e = ellipsoid.getEccentricity();

            if (0 == ellipsoid.getEccentricitySquared())
                return 2.0 * sinphi;

            return (1.0 - ellipsoid.getEccentricitySquared()) *
                (sinphi / (1.0 - (ellipsoid.getEccentricitySquared()) * sinphi2) - (1.0 / (2.0 * e) * Math.log((1.0 - e * sinphi) / (1.0 + e * sinphi))));
            }

        /**
         * Computes cosφ / sqrt(1 − e²·sin²φ); on a sphere this is just cosφ.
         */
        private static double MfromPhi(double phi, Ellipsoid ellipsoid)
            {
            double sinphi2 = Math.sin(phi) * Math.sin(phi);
            return Math.cos(phi) / Math.sqrt(1.0 - ellipsoid.getEccentricitySquared() * sinphi2);
            }
        }
    }
