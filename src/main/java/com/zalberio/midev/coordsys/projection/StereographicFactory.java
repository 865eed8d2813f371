/*
 * Builds the ellipsoidal stereographic projection from its parameters and converts positions both
 * ways. Each new projection gets a code set made from the factory's single code. Its constructor
 * derives every constant once, choosing the polar aspect when the origin latitude is within 1e-12
 * radians of a pole and the oblique aspect otherwise. fromLongLat and toLongLat then use those
 * fixed constants, while units and false offsets are read from the parameters on every call.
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
 * Factory for the (oblique) Stereographic projection on the ellipsoid, through the conformal
 * latitude (Snyder, Map Projections - A Working Manual, formulas 21-27 to 21-38). An origin
 * latitude of plus or minus 90 degrees gives the polar aspect. It takes origin longitude, origin
 * latitude, scale factor, false easting and false northing.
 */
public class StereographicFactory implements IProjectionFactory {
    /**
     * The parameters the projection reads, in the order the factory reports them; getParamInfo
     * returns this array itself.
     */
    private static final ProjectionParamType[] PARAM_INFO = {
            ProjectionParamType.ORIGIN_LONGITUDE,
            ProjectionParamType.ORIGIN_LATITUDE,
            ProjectionParamType.SCALE_FACTOR,
            ProjectionParamType.FALSE_EASTING,
            ProjectionParamType.FALSE_NORTHING
    };

    /**
     * The one code this factory answers to, in the "mapinfo" code space, made unmodifiable so
     * getSupportedCodes can hand it out directly.
     */
    private static final Set<Code> CODE_SET;

    static {
        Set<Code> result = new HashSet<>();
        result.add(new Code("mapinfo", "projection20"));
        CODE_SET = Collections.unmodifiableSet(result);
    }

    public ProjectionParamType[] getParamInfo() {
        return PARAM_INFO;
    }

    public Set<Code> getSupportedCodes() {
        return CODE_SET;
    }

    public Projection createProjection(ProjectionParams projectionParams) {
        // Each call builds an independent projection with its own code set, and its constants are
        // computed in the constructor from projectionParams.
        return new Stereographic(new CodeSet(getSupportedCodes()), projectionParams);
    }

    private static class Stereographic extends Projection implements Serializable {
        private static final double EPSILON = 1.0e-12;
        private static final int MAX_ITERATION = 30;

        /**
         * Eccentricity, origin longitude in radians, and sine and cosine of the origin's conformal
         * latitude; the last two are set only for the oblique aspect and stay zero in the polar
         * one, where no branch reads them.
         */
        private double m_e, m_lambda0, m_sinchi1, m_coschi1;
        /**
         * 2 a k0 m1 for the oblique aspect, 2 a k0 / sqrt((1+e)^(1+e) (1-e)^(1-e)) for the polar.
         */
        private double m_scale;
        /**
         * Chosen once in calcInternals, this flag selects the branch in both conversions.
         */
        private boolean m_polar;
        /**
         * 1 for the north polar or oblique aspect, -1 for the south polar aspect.
         */
        private double m_sign;
        /**
         * Origin latitude in radians, which toLongLat returns for the point at the projection's
         * centre.
         */
        private double m_phi1;

        public Stereographic(CodeSet codeSet, ProjectionParams projectionParams) {
            super("Stereographic", codeSet, projectionParams);
            // Must run here, since both conversions read the fields it fills.
            calcInternals();
        }

        private void calcInternals() {
            ProjectionParams projectionParams = getProjectionParams();
            double a = projectionParams.getEllipsoid().getSemiMajorAxis();
            double k0 = projectionParams.getScaleFactor();
            m_e = projectionParams.getEllipsoid().getEccentricity();
            // The longitude is clipped to [-360, 360] degrees before conversion to radians, and
            // the latitude on the next line is clipped to [-90, 90].
            m_lambda0 = CoordSysUtilities.convertClip(
                    projectionParams.getOriginLongitude(), AngularUnit.RADIAN, -360.0, 360.0);
            m_phi1 = CoordSysUtilities.convertClip(
                    projectionParams.getOriginLatitude(), AngularUnit.RADIAN, -90.0, 90.0);
            // Only a latitude within 1e-12 radians of plus or minus 90 degrees is polar, so an
            // origin at 89.9999 degrees uses the oblique formulas.
            m_polar = Math.abs(Math.abs(m_phi1) - Math.PI / 2.0) < EPSILON;
            m_sign = (m_polar && m_phi1 < 0.0) ? -1.0 : 1.0;
            // On a sphere (e = 0) both powers are 1, so the polar scale is 2 a k0, for example
            // 12756274 for a = 6378137 and k0 = 1.
            if (m_polar) {
                m_scale = 2.0 * a * k0 /
                        Math.sqrt(Math.pow(1.0 + m_e, 1.0 + m_e) * Math.pow(1.0 - m_e, 1.0 - m_e));
            } else {
                double sinphi1 = Math.sin(m_phi1);
                // For an equatorial origin, m1 = 1 and chi1 = 0, so sinchi1 = 0, coschi1 = 1 and
                // the scale is 2 a k0.
                double m1 = Math.cos(m_phi1) / Math.sqrt(1.0 - m_e * m_e * sinphi1 * sinphi1);
                double chi1 = conformalLatitude(m_phi1);
                m_sinchi1 = Math.sin(chi1);
                m_coschi1 = Math.cos(chi1);
                m_scale = 2.0 * a * k0 * m1;
            }
        }

        /**
         * At phi = 0 this gives 0, and with e = 0 it returns phi unchanged, because the power term
         * is 1.
         */
        private double conformalLatitude(double phi) {
            double esinphi = m_e * Math.sin(phi);
            return 2.0 * Math.atan(Math.tan(Math.PI / 4.0 + phi / 2.0) *
                    Math.pow((1.0 - esinphi) / (1.0 + esinphi), m_e / 2.0)) - Math.PI / 2.0;
        }

        /**
         * @param geo  longitude and latitude in degrees
         * @param proj x and y cartesian coordinates
         * @return proj
         */
        public DirectPosition fromLongLat(DirectPosition geo, DirectPosition proj) {
            ProjectionParams projectionParams = getProjectionParams();
            // Input degrees are clipped and converted to radians, longitude to [-360, 360] and
            // latitude to [-90, 90] degrees.
            double lambda = CoordSysUtilities.convertClip(geo.getX(), AngularUnit.DEGREE, AngularUnit.RADIAN, -360.0, 360.0);
            double phi = CoordSysUtilities.convertClip(geo.getY(), AngularUnit.DEGREE, AngularUnit.RADIAN, -90.0, 90.0);
            double x, y;
            if (m_polar) {
                // The south aspect is the north one with latitude and longitudes negated.
                phi *= m_sign;
                double dlambda = m_sign * (lambda - m_lambda0);
                double esinphi = m_e * Math.sin(phi);
                // t is zero at the pole, so the pole maps to the centre; with e = 0, phi = 0 and
                // dlambda = 0, t = 1, rho equals the scale and the point lands at x = 0, y =
                // -scale.
                double t = Math.tan(Math.PI / 4.0 - phi / 2.0) /
                        Math.pow((1.0 - esinphi) / (1.0 + esinphi), m_e / 2.0);
                double rho = m_scale * t;
                // toLongLat undoes this sign flip by multiplying x and y by m_sign before
                // inverting.
                x = m_sign * rho * Math.sin(dlambda);
                y = -m_sign * rho * Math.cos(dlambda);
            } else {
                double chi = conformalLatitude(phi);
                double sinchi = Math.sin(chi);
                double coschi = Math.cos(chi);
                double dlambda = lambda - m_lambda0;
                // With an origin of (0, 0) on a sphere, the point (90, 0) gives denominator 1 and
                // A = scale, so x = scale and y = 0.
                double denominator = m_coschi1 *
                        (1.0 + m_sinchi1 * sinchi + m_coschi1 * coschi * Math.cos(dlambda));
                // The antipode of the origin has no image; it is sent far away instead of
                // dividing by zero.
                double A = denominator == 0.0 ? COORD_MAX : m_scale / denominator;
                x = A * coschi * Math.sin(dlambda);
                y = A * (m_coschi1 * sinchi - m_sinchi1 * coschi * Math.cos(dlambda));
            }
            // The formulas work in the ellipsoid's axis unit, so conversion to the output unit
            // must come before the false easting and northing, which are taken in that output
            // unit, are added.
            x = LinearUnit.convert(x, projectionParams.getEllipsoid().getAxisUnit(), projectionParams.getLinearUnit());
            y = LinearUnit.convert(y, projectionParams.getEllipsoid().getAxisUnit(), projectionParams.getLinearUnit());
            x += projectionParams.getFalseEasting().getValue(projectionParams.getLinearUnit());
            y += projectionParams.getFalseNorthing().getValue(projectionParams.getLinearUnit());
            // This final clip also bounds the very large values produced close to the antipode.
            proj.setXY(MathUtil.clip(x, COORD_MIN, COORD_MAX), MathUtil.clip(y, COORD_MIN, COORD_MAX));
            return proj;
        }

        /**
         * @param proj x and y cartesian coordinates
         * @param geo  longitude and latitude in degrees
         * @return geo
         */
        public DirectPosition toLongLat(DirectPosition proj, DirectPosition geo) {
            ProjectionParams projectionParams = getProjectionParams();
            // The inverse runs in reverse order: false offsets are removed in the output unit
            // before the values are converted to the axis unit.
            double x = proj.getX() - projectionParams.getFalseEasting().getValue(projectionParams.getLinearUnit());
            double y = proj.getY() - projectionParams.getFalseNorthing().getValue(projectionParams.getLinearUnit());
            x = LinearUnit.convert(x, projectionParams.getLinearUnit(), projectionParams.getEllipsoid().getAxisUnit());
            y = LinearUnit.convert(y, projectionParams.getLinearUnit(), projectionParams.getEllipsoid().getAxisUnit());
            double rho = Math.sqrt(x * x + y * y);
            double phi, lambda;
            // The centre maps straight to the origin, which also keeps the oblique branch from
            // dividing by rho.
            if (rho == 0.0) {
                phi = m_phi1;
                lambda = m_lambda0;
            } else if (m_polar) {
                x *= m_sign;
                y *= m_sign;
                // Starts from the spherical answer and refines it; the loop stops when a step
                // moves phi by at most 1e-12 or after 30 passes, keeping the last value, and with
                // e = 0 the first pass already stops it.
                double t = rho / m_scale;
                phi = Math.PI / 2.0 - 2.0 * Math.atan(t);
                for (int n = 0; n < MAX_ITERATION; n++) {
                    double esinphi = m_e * Math.sin(phi);
                    double next = Math.PI / 2.0 -
                            2.0 * Math.atan(t * Math.pow((1.0 - esinphi) / (1.0 + esinphi), m_e / 2.0));
                    boolean done = Math.abs(next - phi) <= EPSILON;
                    phi = next;
                    if (done) {
                        break;
                    }
                }
                phi *= m_sign;
                // With x and y already multiplied by m_sign, atan2(x, -y) recovers the forward
                // dlambda; for example x = 0, y = -scale gives 0, so the longitude is the
                // origin's.
                lambda = m_lambda0 + m_sign * Math.atan2(x, -y);
            } else {
                // ce is the angular distance from the centre on the conformal sphere.
                double ce = 2.0 * Math.atan(rho * m_coschi1 / m_scale);
                double since = Math.sin(ce);
                double cosce = Math.cos(ce);
                // The argument is clipped to [-1, 1] so rounding cannot make asin return NaN.
                double chi = Math.asin(MathUtil.clip(cosce * m_sinchi1 + y * since * m_coschi1 / rho, -1.0, 1.0));
                lambda = m_lambda0 + Math.atan2(x * since, rho * m_coschi1 * cosce - y * m_sinchi1 * since);
                phi = chi;
                // Turns the conformal latitude chi back into geodetic latitude, starting from chi;
                // with e = 0 the first pass returns chi and ends the loop.
                for (int n = 0; n < MAX_ITERATION; n++) {
                    double esinphi = m_e * Math.sin(phi);
                    double next = 2.0 * Math.atan(Math.tan(Math.PI / 4.0 + chi / 2.0) *
                            Math.pow((1.0 + esinphi) / (1.0 - esinphi), m_e / 2.0)) - Math.PI / 2.0;
                    boolean done = Math.abs(next - phi) <= EPSILON;
                    phi = next;
                    if (done) {
                        break;
                    }
                }
            }
            // Radians go back to degrees with the same clipping ranges used on input.
            geo.setXY(
                    CoordSysUtilities.convertClip(lambda, AngularUnit.RADIAN, AngularUnit.DEGREE, -360.0, 360.0),
                    CoordSysUtilities.convertClip(phi, AngularUnit.RADIAN, AngularUnit.DEGREE, -90.0, 90.0));
            return geo;
        }
    }
}
