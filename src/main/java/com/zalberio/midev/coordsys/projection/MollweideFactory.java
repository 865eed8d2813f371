/*
 * Implements the Mollweide projection between geographic degrees and projected coordinates, with
 * one factory that advertises its single parameter and one registered code. The factory builds a
 * private Projection subclass that precomputes the origin longitude and two axis multipliers from
 * the ellipsoid's semi-major axis when it is constructed. fromLongLat solves for an auxiliary
 * angle by Newton iteration and scales its sine and cosine by those multipliers. toLongLat inverts
 * the same formulas in closed form. Both methods convert between the ellipsoid's axis unit and the
 * projection's linear unit.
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

/**
 * Factory which creates this Projection.
 */
public class MollweideFactory implements IProjectionFactory {

    /**
     * Only the origin longitude is listed; the ellipsoid and linear unit read by the transforms
     * come from ProjectionParams without being declared here. The same array instance is returned
     * on every call.
     */
    private static final ProjectionParamType[] PARAM_INFO =
            {ProjectionParamType.ORIGIN_LONGITUDE};

    private static final java.util.Set<Code> CODE_SET;

    static {
        java.util.Set<Code> result = new java.util.HashSet<Code>();

        // Each projection built by this factory gets a CodeSet copied from this one-entry set,
        // which is wrapped as unmodifiable once the static block has filled it.
        result.add(new Code("mapinfo", "projection13"));
        CODE_SET = java.util.Collections.unmodifiableSet(result);
    }

    public ProjectionParamType[] getParamInfo() {
        return PARAM_INFO;
    }

    public java.util.Set<Code> getSupportedCodes() {
        return CODE_SET;
    }

    public Projection createProjection(ProjectionParams projectionParams) {
        return new Mollweide(new CodeSet(getSupportedCodes()), projectionParams);
    }

    private static class Mollweide extends Projection implements Serializable {

        // Internal variables
        private double m_lambda0;
        /**
         * Scale factors derived only from the semi-major axis, so the sphere's radius is that axis
         * and flattening is ignored.
         */
        private double m_MultX;
        private double m_MultY;

        /**
         * Creates the Projection.
         *
         * @param codeSet          codes identifying this projection
         * @param projectionParams projection parameters
         */
        public Mollweide(CodeSet codeSet, ProjectionParams projectionParams) {
            super("Mollweide", codeSet, projectionParams);
            // Must run before either transform, because both read the three fields it sets.
            calcInternals();
        }

        private void calcInternals() {
            ProjectionParams projectionParams = getProjectionParams();
            double r = projectionParams.getEllipsoid().getSemiMajorAxis();
            // With r = 1, m_MultX = sqrt(8)/pi ≈ 0.9003 and m_MultY = sqrt(2) ≈ 1.4142, so x spans
            // ±2·sqrt(2) at ±pi radians from the origin and y spans ±sqrt(2).
            m_MultX = Math.sqrt((double) 8) / Math.PI * r;
            m_MultY = Math.sqrt((double) 2) * r;
            // Held in radians and subtracted from the radian longitude in fromLongLat, then added
            // back in toLongLat.
            m_lambda0 = CoordSysUtilities.convertClip(projectionParams.getOriginLongitude(),
                    AngularUnit.RADIAN, -360.0,
                    360.0);
        }

        public DirectPosition fromLongLat(DirectPosition source, DirectPosition destination) {
            ProjectionParams projectionParams = getProjectionParams();
            // Longitude is clipped to [-360, 360] and latitude to [-90, 90] degrees, with both
            // converted to radians before use.
            double x = CoordSysUtilities.convertClip(source.getX(),
                    AngularUnit.DEGREE, AngularUnit.RADIAN, -360.0,
                    360.0);
            double y = CoordSysUtilities.convertClip(source.getY(),
                    AngularUnit.DEGREE, AngularUnit.RADIAN, -90.0,
                    90.0);
            double lambda = x;
            double phi = y;

            // Newton iteration for the auxiliary angle
            double temp = Math.PI * Math.sin(phi);
            // Newton's method on f(t) = t + sin t - pi·sin(phi), starting from t = phi, with f'(t)
            // = 1 + cos t. At phi = 0, delta is 0 on the first pass and the loop exits with t = 0.
            double thetaprime = phi;
            while (true) {
                double delta = (thetaprime + Math.sin(thetaprime) - temp) / (1 + Math.cos(thetaprime));
                // Stops once the step is under 1e-7 radians in magnitude. There is no cap on the
                // number of iterations.
                if (delta > -0.0000001 && delta < 0.0000001)
                    break;
                else
                    thetaprime -= delta;
            }

            // The iterated value is twice the auxiliary angle. Halving gives theta, so y =
            // m_MultY·sin(theta) reaches ±m_MultY at the poles, where theta = ±pi/2.
            double theta = thetaprime / 2;
            x = m_MultX * (lambda - m_lambda0) * Math.cos(theta);
            y = m_MultY * Math.sin(theta);
            // Results are in the ellipsoid's axis unit and are converted to the projection's
            // linear unit. No false easting or northing is applied.
            destination.setXY(LinearUnit.convert(x,
                            projectionParams.getEllipsoid().getAxisUnit(),
                            projectionParams.getLinearUnit()),
                    LinearUnit.convert(y,
                            projectionParams.getEllipsoid().getAxisUnit(),
                            projectionParams.getLinearUnit()));
            return destination;
        }

        public DirectPosition toLongLat(DirectPosition source, DirectPosition destination) {
            ProjectionParams projectionParams = getProjectionParams();
            double x = LinearUnit.convert(source.getX(),
                    projectionParams.getLinearUnit(),
                    projectionParams.getEllipsoid().getAxisUnit());
            double y = LinearUnit.convert(source.getY(),
                    projectionParams.getLinearUnit(),
                    projectionParams.getEllipsoid().getAxisUnit());

            double temp = y / m_MultY;
            // The ratio is clipped to [-1, 1] so that asin never gets an argument pushed slightly
            // out of range by rounding.
            double theta = Math.asin(MathUtil.clip(temp, -1.0, 1.0));
            temp = (theta * 2);
            // Inverse of the forward relation: sin(phi) = (2θ + sin 2θ)/pi. For y = m_MultY, θ =
            // pi/2, the ratio is (pi + 0)/pi = 1, and phi = 90°.
            temp = (temp + Math.sin(temp)) / Math.PI;
            y = Math.asin(MathUtil.clip(temp, -1.0, 1.0));

            temp = m_MultX * Math.cos(theta);
            // When the divisor is exactly zero, x is not divided and the longitude falls back to
            // the origin longitude.
            if (temp != 0) {
                x /= temp;
                x += m_lambda0;
            } else
                x = m_lambda0;

            // Radians are converted back to degrees, with longitude clipped to [-360, 360] and
            // latitude clipped to [-90, 90].
            destination.setXY(
                    CoordSysUtilities.convertClip(x, AngularUnit.RADIAN, AngularUnit.DEGREE,
                            -360.0,
                            360.0),
                    CoordSysUtilities.convertClip(y, AngularUnit.RADIAN, AngularUnit.DEGREE,
                            -90.0,
                            90.0));
            return destination;
        }
    }
}
