/*
 * Builds Double Stereographic projections for a single mapinfo code and converts positions between
 * geographic degrees and projected coordinates. The factory reports the five parameters the
 * projection reads and its code set, and createProjection builds the private projection class.
 * That class's constructor works out conformal-sphere constants once, from the origin latitude,
 * the origin longitude and the ellipsoid. fromLongLat maps ellipsoid latitude and longitude onto a
 * conformal sphere and projects stereographically on a sphere of radius m_R times the scale
 * factor. It then converts units and adds the false offsets. toLongLat undoes these steps in
 * reverse order and recovers geodetic latitude by Newton iteration.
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

public class DoubleStereographicFactory implements IProjectionFactory {
    /**
     * Parameters the projection reads from ProjectionParams: origin longitude and latitude, scale
     * factor and both false offsets.
     */
    private static final ProjectionParamType[] PARAM_INFO = {
            ProjectionParamType.ORIGIN_LONGITUDE,
            ProjectionParamType.ORIGIN_LATITUDE,
            ProjectionParamType.SCALE_FACTOR,
            ProjectionParamType.FALSE_EASTING,
            ProjectionParamType.FALSE_NORTHING
    };

    /**
     * Holds exactly one code, wrapped unmodifiable, so callers of getSupportedCodes cannot add to
     * it.
     */
    private static final Set<Code> CODE_SET;

    static {
        Set<Code> result = new HashSet<>();
        result.add(new Code("mapinfo", "projection31"));
        CODE_SET = Collections.unmodifiableSet(result);
    }

    public ProjectionParamType[] getParamInfo() {
        return PARAM_INFO;
    }

    public Set<Code> getSupportedCodes() {
        return CODE_SET;
    }

    public Projection createProjection(ProjectionParams projectionParams) {
        // Each call wraps the supported codes in a new CodeSet and precomputes the projection
        // constants from the given parameters.
        return new DoubleStereographic(new CodeSet(getSupportedCodes()), projectionParams);
    }

    private static class DoubleStereographic extends Projection implements Serializable {
        /**
         * Newton refinement of latitude stops once two successive estimates differ by no more than
         * DBLS_EPSILON radians, or after DBLS_MAX_ITERATION steps, whichever comes first.
         */
        private static final double DBLS_EPSILON = 1.0e-12;
        private static final int DBLS_MAX_ITERATION = 30;

        /**
         * Set only by calcInternals, which the constructor calls, and read by every conversion
         * method.
         */
        private double m_c1, m_c2, m_chi0, m_LAMBDA0, m_R;

        public DoubleStereographic(CodeSet codeSet, ProjectionParams projectionParams) {
            super("Double Stereographic", codeSet, projectionParams);
            calcInternals();
        }

        /**
         * Worked case: on a sphere (eccentricity 0), c1 = 1, chi0 = phi0, c2 = 1 and m_R equals
         * the semi-major axis, so the conformal step leaves latitude and longitude unchanged.
         */
        private void calcInternals() {
            ProjectionParams projectionParams = getProjectionParams();
            double phi0 = CoordSysUtilities.convertClip(
                    projectionParams.getOriginLatitude(),
                    AngularUnit.RADIAN, -90.0, 90.0);
            double sinphi0 = Math.sin(phi0);
            // c1 scales longitude on the sphere and serves as the exponent of the conformal
            // latitude mapping; it is 1 when the eccentricity squared is 0.
            m_c1 = Math.sqrt(
                    1.0 + ((projectionParams.getEllipsoid().getEccentricitySquared() *
                            Math.pow(Math.cos(phi0), 4.0)) /
                            (1.0 - projectionParams.getEllipsoid().getEccentricitySquared())));
            // Clipping keeps the asin argument inside its domain despite rounding.
            m_chi0 = Math.asin(MathUtil.clip(sinphi0 / m_c1, -1.0, 1.0));
            double temp1 = Math.tan((Math.PI / 4.0) + (m_chi0 / 2.0));
            double temp2 = Math.pow(
                    (1.0 - (projectionParams.getEllipsoid().getEccentricity() * sinphi0)) /
                            (1.0 + (projectionParams.getEllipsoid().getEccentricity() * sinphi0)),
                    projectionParams.getEllipsoid().getEccentricity() / 2.0);
            // c2 is chosen so that DblStereographicEllipsToSphere maps phi0 exactly to chi0: at
            // phi = phi0, c2 * (tan(pi/4 + phi0/2) * temp2)^c1 equals tan(pi/4 + chi0/2), and 2 *
            // atan of that minus pi/2 gives chi0.
            m_c2 = temp1 * Math.pow(Math.tan((Math.PI / 4.0) + (phi0 / 2.0)) * temp2, -m_c1);
            double lambda0 = CoordSysUtilities.convertClip(
                    projectionParams.getOriginLongitude(),
                    AngularUnit.RADIAN, -360.0, 360.0);
            // Sphere longitudes are c1 times ellipsoid longitudes, so the origin is scaled the
            // same way; LAMBDA - m_LAMBDA0 is then zero on the origin meridian.
            m_LAMBDA0 = m_c1 * lambda0;
            double temp3 = 1.0 - (projectionParams.getEllipsoid().getEccentricitySquared() * sinphi0 * sinphi0);
            double sqrtof_temp3 = Math.sqrt(temp3);
            // M0 is the meridian radius of curvature and N0 the prime-vertical radius at the
            // origin latitude; with eccentricity 0, temp3 is 1 and both equal the semi-major axis.
            double M0 = (projectionParams.getEllipsoid().getSemiMajorAxis() *
                    (1.0 - projectionParams.getEllipsoid().getEccentricitySquared())) /
                    (temp3 * sqrtof_temp3);
            double N0 = projectionParams.getEllipsoid().getSemiMajorAxis() / sqrtof_temp3;
            // The sphere radius is the geometric mean of the two radii of curvature at the origin.
            m_R = Math.sqrt(M0 * N0);
        }

        /**
         *
         * @param geo  longitude and latitude in degrees
         * @param proj x and y cartesian coordinates
         * @return proj
         */
        public DirectPosition fromLongLat(DirectPosition geo, DirectPosition proj) {
            ProjectionParams projectionParams = getProjectionParams();
            double sinchi0 = Math.sin(m_chi0);
            double coschi0 = Math.cos(m_chi0);
            // Input is in degrees and is converted to radians before the sphere mapping.
            double x = CoordSysUtilities.convertClip(geo.getX(), AngularUnit.DEGREE, AngularUnit.RADIAN, -360.0, 360.0);
            double y = CoordSysUtilities.convertClip(geo.getY(), AngularUnit.DEGREE, AngularUnit.RADIAN, -90.0, 90.0);
            // The helper returns sphere longitude in x and conformal latitude in y.
            DirectPosition dp = DblStereographicEllipsToSphere(x, y);
            double chi = dp.getY();
            double LAMBDA = dp.getX();
            double coschi = Math.cos(chi);
            double sinchi = Math.sin(chi);
            double sindeltaLAMBDA = Math.sin(LAMBDA - m_LAMBDA0);
            double cosdeltaLAMBDA = Math.cos(LAMBDA - m_LAMBDA0);
            // Equals 1 plus the cosine of the angular distance from the origin on the sphere, so
            // it is zero only at the point opposite the origin.
            double denominator = 1.0 + (sinchi * sinchi0) + (coschi * coschi0 * cosdeltaLAMBDA);
            if (denominator == 0.0) denominator = 1.0;  //dodgy fix!
            // At the origin itself, chi = chi0 and the longitude difference is 0, so the
            // denominator is 2 and both x and y come out 0 before the offsets are added.
            x = (2.0 * projectionParams.getScaleFactor() * m_R * coschi * sindeltaLAMBDA) / denominator;
            y = (2.0 * projectionParams.getScaleFactor() * m_R *
                    ((sinchi * coschi0) - (coschi * sinchi0 * cosdeltaLAMBDA))) /
                    denominator;
            // Results are in the ellipsoid axis unit because m_R derives from the semi-major axis;
            // they are converted first because the false offsets are read in the output unit.
            x = LinearUnit.convert(x, projectionParams.getEllipsoid().getAxisUnit(), projectionParams.getLinearUnit());
            y = LinearUnit.convert(y, projectionParams.getEllipsoid().getAxisUnit(), projectionParams.getLinearUnit());
            x += projectionParams.getFalseEasting().getValue(projectionParams.getLinearUnit());
            y += projectionParams.getFalseNorthing().getValue(projectionParams.getLinearUnit());
            proj.setXY(x, y);
            return proj;
        }

        /**
         *
         * @param proj x and y cartesian coordinates
         * @param geo  longitude and latitude in degrees
         * @return geo
         */
        public DirectPosition toLongLat(DirectPosition proj, DirectPosition geo) {
            ProjectionParams projectionParams = getProjectionParams();
            double sinchi0 = Math.sin(m_chi0);
            double coschi0 = Math.cos(m_chi0);
            // The false offsets are removed in the output unit before any unit conversion,
            // reversing the forward order.
            double x = proj.getX() - projectionParams.getFalseEasting().getValue(projectionParams.getLinearUnit());
            double y = proj.getY() - projectionParams.getFalseNorthing().getValue(projectionParams.getLinearUnit());
            x = LinearUnit.convert(x, projectionParams.getLinearUnit(), projectionParams.getEllipsoid().getAxisUnit());
            y = LinearUnit.convert(y, projectionParams.getLinearUnit(), projectionParams.getEllipsoid().getAxisUnit());
            // Dividing out the scale factor lets the angular distance below use m_R alone.
            double xprime = x / projectionParams.getScaleFactor();
            double yprime = y / projectionParams.getScaleFactor();
            double s = Math.sqrt((xprime * xprime) + (yprime * yprime));
            double sinB, cosB;
            // Inverts rho = 2R tan(delta/2); for example s = 2 * m_R gives delta = 2 * atan(1), a
            // quarter turn from the origin.
            double delta = 2.0 * Math.atan(s / (2.0 * m_R));
            // At the origin the bearing is undefined, but sin(delta) is 0 there, so any direction
            // gives the same result; this fixed one avoids dividing by zero.
            if (s == 0.0) {
                sinB = 0.0;
                cosB = 1.0;
            } else {
                // Direction cosines of the point as seen from the origin, measured from the x
                // axis.
                cosB = xprime / s;
                sinB = yprime / s;
            }
            // Conformal latitude is also stored in y for the sphere-to-ellipsoid step; the clip
            // guards asin against rounding.
            double chi = y = Math.asin(MathUtil.clip(sinchi0 * Math.cos(delta) +
                            (Math.sin(delta) * coschi0 * sinB), -1.0, 1.0));
            // When cos(chi) is zero the longitude offset cannot be formed, so the origin meridian
            // is used and the division is avoided.
            x = (Math.cos(chi) == 0.0) ? m_LAMBDA0 : m_LAMBDA0 +
                    Math.asin(MathUtil.clip(Math.sin(delta) * cosB / Math.cos(chi), -1.0, 1.0));
            // Returns longitude and geodetic latitude in radians, which are converted to degrees
            // for the caller.
            DirectPosition tmp = DblStereographicSphereToEllips(x, y);
            geo.setXY(
                    CoordSysUtilities.convertClip(tmp.getX(), AngularUnit.RADIAN, AngularUnit.DEGREE, -360.0, 360.0),
                    CoordSysUtilities.convertClip(tmp.getY(), AngularUnit.RADIAN, AngularUnit.DEGREE, -90.0, 90.0)
            );
            return geo;
        }

        /**
         * Takes longitude in x and geodetic latitude in y, both in radians, and returns (c1 *
         * lambda, chi). With eccentricity 0, chi = 2 * atan(tan(pi/4 + phi/2)) - pi/2 = phi.
         */
        private DirectPosition DblStereographicEllipsToSphere(double x, double y) {
            ProjectionParams projectionParams = getProjectionParams();
            double phi = y;
            double lambda = x;
            double esinphi = projectionParams.getEllipsoid().getEccentricity() * Math.sin(phi);
            double temp1 = Math.tan((Math.PI / 4.0) + (phi / 2.0));
            double temp2 = Math.pow((1.0 - esinphi) / (1.0 + esinphi),
                    projectionParams.getEllipsoid().getEccentricity() / 2.0);
            double temp3 = m_c2 * Math.pow(temp1 * temp2, m_c1);
            return new DirectPosition(m_c1 * lambda, (2.0 * Math.atan(temp3)) - (Math.PI / 2.0));
        }

        /**
         * Uses the conformal latitude as the first guess for geodetic latitude and undoes the c1
         * longitude scaling exactly.
         */
        private DirectPosition DblStereographicSphereToEllips(double x, double y) {
            double chi = y;
            double LAMBDA = x;
            double itprev = chi;
            double diff = 1.0;
            double itval = chi;
            // diff starts at 1 so at least one step runs; if the cap is reached, the last estimate
            // is returned without further checks.
            for (int counter = 1; (diff > DBLS_EPSILON) && (counter <= DBLS_MAX_ITERATION); counter++) {
                itval = DblStereographicNextIteration(itprev, chi);
                diff = Math.abs(itval - itprev);
                itprev = itval;
            }
            return new DirectPosition(LAMBDA / m_c1, itval);
        }

        /**
         * One Newton step on f(phi) = c2 * (tan(pi/4 + phi/2) * temp2)^c1 - tan(pi/4 + chi/2),
         * which is zero when phi maps onto the given conformal latitude.
         */
        private double DblStereographicNextIteration(double phi, double chi) {
            ProjectionParams projectionParams = getProjectionParams();
            double temp1 = Math.tan((Math.PI / 4.0) + (phi / 2.0));
            double esinphi = projectionParams.getEllipsoid().getEccentricity() * Math.sin(phi);
            double temp2 = Math.pow((1.0 - esinphi) / (1.0 + esinphi),
                    projectionParams.getEllipsoid().getEccentricity() / 2.0);
            // 0.5 * sec2 below is the derivative of tan(pi/4 + phi/2).
            double sec = 1.0 / Math.cos((Math.PI / 4.0) + (phi / 2.0));
            double sec2 = sec * sec;
            double f = (m_c2 * Math.pow(temp1 * temp2, m_c1)) - Math.tan((Math.PI / 4.0) + (chi / 2.0));
            // Derivative of f; the subtracted term comes from the eccentricity factor, whose
            // logarithmic derivative is -e^2 cos(phi) / (1 - e^2 sin^2(phi)).
            double fprime = m_c1 * m_c2 * Math.pow(temp1 * temp2, m_c1 - 1.0) * temp2 * (
                    (0.5 * sec2) -
                            ((projectionParams.getEllipsoid().getEccentricity() *
                                    projectionParams.getEllipsoid().getEccentricity() * Math.cos(phi) * temp1) /
                                    (1.0 - (esinphi * esinphi))));
            // A zero derivative returns phi unchanged, which makes diff 0 and ends the caller's
            // loop.
            return fprime == 0.0 ? phi : phi - (f / fprime);
        }
    }
}
