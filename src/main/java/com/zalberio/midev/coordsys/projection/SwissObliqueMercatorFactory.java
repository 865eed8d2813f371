/*
 * Builds the Swiss oblique Mercator projection from its parameters and converts positions both
 * ways. The constructor computes the sphere radius, the exponent alpha, the origin's latitude on
 * the sphere and the constant K once. fromLongLat maps the ellipsoid to the sphere, rotates the
 * sphere and applies Mercator; toLongLat runs the same steps backwards and ends with an iteration
 * for the latitude. Units and false offsets are read from the parameters on each call.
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
 * Factory for the Swiss Oblique Mercator (the conformal oblique cylindrical projection of the
 * Swiss national grids): the ellipsoid is mapped conformally onto a sphere of radius R, the sphere
 * is rotated so the origin lies on its equator, and a Mercator projection of the rotated sphere
 * follows. It takes origin longitude, origin latitude, false easting and false northing.
 */
public class SwissObliqueMercatorFactory implements IProjectionFactory {
    /**
     * There is no scale factor here: calcInternals does not read one, and the sphere radius m_R
     * sets the scale.
     */
    private static final ProjectionParamType[] PARAM_INFO = {
            ProjectionParamType.ORIGIN_LONGITUDE,
            ProjectionParamType.ORIGIN_LATITUDE,
            ProjectionParamType.FALSE_EASTING,
            ProjectionParamType.FALSE_NORTHING
    };

    /**
     * The single code this factory answers to, in the "mapinfo" code space.
     */
    private static final Set<Code> CODE_SET;

    static {
        Set<Code> result = new HashSet<>();
        result.add(new Code("mapinfo", "projection25"));
        CODE_SET = Collections.unmodifiableSet(result);
    }

    public ProjectionParamType[] getParamInfo() {
        return PARAM_INFO;
    }

    public Set<Code> getSupportedCodes() {
        return CODE_SET;
    }

    public Projection createProjection(ProjectionParams projectionParams) {
        // Each call makes an independent projection whose constants are fixed by calcInternals at
        // construction.
        return new SwissObliqueMercator(new CodeSet(getSupportedCodes()), projectionParams);
    }

    private static class SwissObliqueMercator extends Projection implements Serializable {
        private static final double EPSILON = 1.0e-12;
        private static final int MAX_ITERATION = 30;

        /**
         * alpha scales longitude differences onto the sphere, b0 is the origin's latitude on the
         * sphere, K aligns the two isometric latitudes at the origin and R is the sphere radius.
         */
        private double m_e, m_lambda0, m_alpha, m_sinb0, m_cosb0, m_K, m_R;

        public SwissObliqueMercator(CodeSet codeSet, ProjectionParams projectionParams) {
            super("Swiss Oblique Mercator", codeSet, projectionParams);
            calcInternals();
        }

        private void calcInternals() {
            ProjectionParams projectionParams = getProjectionParams();
            double e2 = projectionParams.getEllipsoid().getEccentricitySquared();
            m_e = projectionParams.getEllipsoid().getEccentricity();
            m_lambda0 = CoordSysUtilities.convertClip(
                    projectionParams.getOriginLongitude(), AngularUnit.RADIAN, -360.0, 360.0);
            double phi0 = CoordSysUtilities.convertClip(
                    projectionParams.getOriginLatitude(), AngularUnit.RADIAN, -90.0, 90.0);
            double sinphi0 = Math.sin(phi0);
            double cosphi0 = Math.cos(phi0);
            // Radius of the conformal sphere: the Gaussian mean radius at the origin latitude.
            m_R = projectionParams.getEllipsoid().getSemiMajorAxis() * Math.sqrt(1.0 - e2) /
                    (1.0 - e2 * sinphi0 * sinphi0);
            // With e2 = 0, alpha is 1, b0 equals phi0, K is 0 and R is the semi-major axis, so the
            // sphere is the ellipsoid itself.
            m_alpha = Math.sqrt(1.0 + e2 / (1.0 - e2) * Math.pow(cosphi0, 4.0));
            double b0 = Math.asin(sinphi0 / m_alpha);
            m_sinb0 = Math.sin(b0);
            m_cosb0 = Math.cos(b0);
            // K makes S at phi0 equal ln tan(pi/4 + b0/2), so the origin maps to b0; with l = 0
            // the rotation then gives lbar = 0 and bbar = 0, which puts the origin at x = y = 0
            // before the false offsets.
            m_K = Math.log(Math.tan(Math.PI / 4.0 + b0 / 2.0)) -
                    m_alpha * Math.log(Math.tan(Math.PI / 4.0 + phi0 / 2.0)) +
                    m_alpha * m_e / 2.0 * Math.log((1.0 + m_e * sinphi0) / (1.0 - m_e * sinphi0));
        }

        /**
         * @param geo  longitude and latitude in degrees
         * @param proj x (easting) and y (northing) cartesian coordinates
         * @return proj
         */
        public DirectPosition fromLongLat(DirectPosition geo, DirectPosition proj) {
            ProjectionParams projectionParams = getProjectionParams();
            // Degrees are clipped and converted to radians, longitude to [-360, 360] and latitude
            // to [-90, 90] degrees.
            double lambda = CoordSysUtilities.convertClip(geo.getX(), AngularUnit.DEGREE, AngularUnit.RADIAN, -360.0, 360.0);
            double phi = CoordSysUtilities.convertClip(geo.getY(), AngularUnit.DEGREE, AngularUnit.RADIAN, -90.0, 90.0);
            double esinphi = m_e * Math.sin(phi);
            // Ellipsoid to sphere.
            double S = m_alpha * Math.log(Math.tan(Math.PI / 4.0 + phi / 2.0)) -
                    m_alpha * m_e / 2.0 * Math.log((1.0 + esinphi) / (1.0 - esinphi)) + m_K;
            // Turns the isometric latitude S back into a latitude on the sphere; S = 0 gives b =
            // 0.
            double b = 2.0 * (Math.atan(Math.exp(S)) - Math.PI / 4.0);
            // The longitude difference on the sphere is alpha times the difference on the
            // ellipsoid.
            double l = m_alpha * (lambda - m_lambda0);
            // Rotation of the sphere so the origin lies on the equator.
            double lbar = Math.atan2(Math.sin(l), m_sinb0 * Math.tan(b) + m_cosb0 * Math.cos(l));
            // The clip keeps rounding from pushing the asin argument past plus or minus 1.
            double bbar = Math.asin(MathUtil.clip(m_cosb0 * Math.sin(b) - m_sinb0 * Math.cos(b) * Math.cos(l), -1.0, 1.0));
            // Mercator of the rotated sphere.
            double x = m_R * lbar;
            // The Mercator northing is R times the inverse hyperbolic tangent of sin(bbar), so
            // bbar = 0 gives y = 0.
            double y = m_R / 2.0 * Math.log((1.0 + Math.sin(bbar)) / (1.0 - Math.sin(bbar)));
            // Values are converted from the axis unit to the output unit before the false offsets,
            // which are in the output unit, are added, and the result is clipped to the coordinate
            // range.
            x = LinearUnit.convert(x, projectionParams.getEllipsoid().getAxisUnit(), projectionParams.getLinearUnit());
            y = LinearUnit.convert(y, projectionParams.getEllipsoid().getAxisUnit(), projectionParams.getLinearUnit());
            x += projectionParams.getFalseEasting().getValue(projectionParams.getLinearUnit());
            y += projectionParams.getFalseNorthing().getValue(projectionParams.getLinearUnit());
            proj.setXY(MathUtil.clip(x, COORD_MIN, COORD_MAX), MathUtil.clip(y, COORD_MIN, COORD_MAX));
            return proj;
        }

        /**
         * @param proj x (easting) and y (northing) cartesian coordinates
         * @param geo  longitude and latitude in degrees
         * @return geo
         */
        public DirectPosition toLongLat(DirectPosition proj, DirectPosition geo) {
            ProjectionParams projectionParams = getProjectionParams();
            // Runs in the reverse order of fromLongLat: false offsets come off in the output unit,
            // then the values are converted to the axis unit.
            double x = proj.getX() - projectionParams.getFalseEasting().getValue(projectionParams.getLinearUnit());
            double y = proj.getY() - projectionParams.getFalseNorthing().getValue(projectionParams.getLinearUnit());
            x = LinearUnit.convert(x, projectionParams.getLinearUnit(), projectionParams.getEllipsoid().getAxisUnit());
            y = LinearUnit.convert(y, projectionParams.getLinearUnit(), projectionParams.getEllipsoid().getAxisUnit());
            // Inverse Mercator on the rotated sphere; x = 0, y = 0 gives lbar = 0 and bbar = 0.
            double lbar = x / m_R;
            double bbar = 2.0 * (Math.atan(Math.exp(y / m_R)) - Math.PI / 4.0);
            // The inverse rotation returns to the unrotated sphere, again clipping the asin
            // argument.
            double b = Math.asin(MathUtil.clip(m_cosb0 * Math.sin(bbar) + m_sinb0 * Math.cos(bbar) * Math.cos(lbar), -1.0, 1.0));
            double l = Math.atan2(Math.sin(lbar), m_cosb0 * Math.cos(lbar) - m_sinb0 * Math.tan(bbar));
            // Dividing by alpha undoes the longitude scaling applied in fromLongLat.
            double lambda = m_lambda0 + l / m_alpha;
            // Sphere to ellipsoid: the isometric latitude is fixed, the latitude found by iteration.
            double isometric = (Math.log(Math.tan(Math.PI / 4.0 + b / 2.0)) - m_K) / m_alpha;
            // Starting from the sphere latitude, each pass recomputes phi from the fixed isometric
            // latitude and stops when phi moves by at most 1e-12 or after 30 passes, keeping the
            // last value; with e = 0 the first pass returns b and ends the loop.
            double phi = b;
            for (int n = 0; n < MAX_ITERATION; n++) {
                double esinphi = m_e * Math.sin(phi);
                double S = isometric + m_e / 2.0 * Math.log((1.0 + esinphi) / (1.0 - esinphi));
                double next = 2.0 * Math.atan(Math.exp(S)) - Math.PI / 2.0;
                boolean done = Math.abs(next - phi) <= EPSILON;
                phi = next;
                if (done) {
                    break;
                }
            }
            // Radians go back to degrees, clipped to the same ranges used on input.
            geo.setXY(
                    CoordSysUtilities.convertClip(lambda, AngularUnit.RADIAN, AngularUnit.DEGREE, -360.0, 360.0),
                    CoordSysUtilities.convertClip(phi, AngularUnit.RADIAN, AngularUnit.DEGREE, -90.0, 90.0));
            return geo;
        }
    }
}
