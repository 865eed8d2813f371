/*
 * Builds Eckert VI projections for a single mapinfo code and converts positions between geographic
 * degrees and projected coordinates, reading only an origin longitude from the parameters. The
 * constructor sets x and y multipliers from the ellipsoid semi-major axis and stores the origin
 * longitude in radians. fromLongLat solves for an auxiliary angle theta by Newton iteration, and y
 * grows linearly with theta. Because of that, toLongLat recovers theta just by dividing y by its
 * multiplier and then inverts the forward equations.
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

public class EckertVIFactory implements IProjectionFactory {
    /**
     * Origin longitude is the only parameter this projection reads.
     */
    private static final ProjectionParamType[] PARAM_INFO = {
            ProjectionParamType.ORIGIN_LONGITUDE
    };

    private static final Set<Code> CODE_SET;

    static {
        Set<Code> result = new HashSet<>();
        result.add(new Code("mapinfo", "projection15"));
        CODE_SET = Collections.unmodifiableSet(result);
    }

    public ProjectionParamType[] getParamInfo() {
        return PARAM_INFO;
    }

    public Set<Code> getSupportedCodes() {
        return CODE_SET;
    }

    public Projection createProjection(ProjectionParams projectionParams) {
        return new EckertVI(new CodeSet(getSupportedCodes()), projectionParams);
    }

    private static class EckertVI extends Projection implements Serializable {
        /**
         * Set once by calcInternals from the constructor; the multipliers are in the ellipsoid
         * axis unit.
         */
        private double m_lambda0, m_MultX, m_MultY;

        public EckertVI(CodeSet codeSet, ProjectionParams projectionParams) {
            super("Eckert VI", codeSet, projectionParams);
            calcInternals();
        }

        private void calcInternals() {
            ProjectionParams projectionParams = getProjectionParams();
            //we should amend this if geocentric latitude used?
            double r = projectionParams.getEllipsoid().getSemiMajorAxis();
            m_MultX = r / Math.sqrt(5.141592653589793);
            // The y multiplier is fixed at twice the x multiplier.
            m_MultY = 2.0 * m_MultX;
            m_lambda0 = CoordSysUtilities.convertClip(
                    projectionParams.getOriginLongitude(),
                    AngularUnit.RADIAN, -360.0, 360.0);
        }

        public DirectPosition fromLongLat(DirectPosition geo, DirectPosition proj) {
            ProjectionParams projectionParams = getProjectionParams();
            double x = CoordSysUtilities.convertClip(geo.getX(), AngularUnit.DEGREE, AngularUnit.RADIAN, -360.0, 360.0);
            double y = CoordSysUtilities.convertClip(geo.getY(), AngularUnit.DEGREE, AngularUnit.RADIAN, -90.0, 90.0);
            double lambda = x;
            double phi = y;
            // Newton target: theta must satisfy theta + sin(theta) = temp.
            double temp = 2.5707963267948966 * Math.sin(phi);
            double delta, costheta;
            // phi itself serves as the starting guess.
            double theta = phi;
            // Newton iteration for the auxiliary angle theta
            do {
                costheta = Math.cos(theta);
                // delta is f / f' with f(theta) = theta + sin(theta) - temp and f'(theta) = 1 +
                // cos(theta).
                delta = (theta + Math.sin(theta) - temp) / (1.0 + costheta);
                // Stops once |delta| < 1e-7 without applying that step, so costheta matches the
                // theta used below.
                if ((delta > -1.0e-7) && (delta < 1.0e-7)) break;
                theta = theta - delta;
            } while (true);
            x = m_MultX * (lambda - m_lambda0) * (1.0 + costheta);
            // Example: phi = 0 gives theta = 0, so y = 0 and x = 2 * m_MultX * (lambda -
            // m_lambda0).
            y = m_MultY * theta;
            proj.setXY(
                    LinearUnit.convert(x, projectionParams.getEllipsoid().getAxisUnit(), projectionParams.getLinearUnit()),
                    LinearUnit.convert(y, projectionParams.getEllipsoid().getAxisUnit(), projectionParams.getLinearUnit())
            );
            return proj;
        }

        public DirectPosition toLongLat(DirectPosition proj, DirectPosition geo) {
            ProjectionParams projectionParams = getProjectionParams();
            // Input is brought into the ellipsoid axis unit to match the multipliers.
            double x = LinearUnit.convert(proj.getX(), projectionParams.getLinearUnit(), projectionParams.getEllipsoid().getAxisUnit());
            double y = LinearUnit.convert(proj.getY(), projectionParams.getLinearUnit(), projectionParams.getEllipsoid().getAxisUnit());
            double temp = y / m_MultY;
            // Forward y is m_MultY * theta, so dividing recovers theta; the clip bounds it before
            // sin and cos are taken.
            double theta = MathUtil.clip(temp, -1.5707963267948966, 1.5707963267948966);
            // Applies the forward relation to get sin(phi) directly, with no iteration.
            temp = (theta + Math.sin(theta)) / 2.5707963267948966;
            y = Math.asin(MathUtil.clip(temp, -1.0, 1.0));
            // Inverts x = m_MultX * (lambda - m_lambda0) * (1 + cos(theta)); at theta = 0 the
            // divisor is 2 * m_MultX.
            x = m_lambda0 + (x / (m_MultX * (1.0 + Math.cos(theta))));
            geo.setXY(
                    CoordSysUtilities.convertClip(x, AngularUnit.RADIAN, AngularUnit.DEGREE, -360.0, 360.0),
                    CoordSysUtilities.convertClip(y, AngularUnit.RADIAN, AngularUnit.DEGREE, -90.0, 90.0)
            );
            return geo;
        }
    }
}
