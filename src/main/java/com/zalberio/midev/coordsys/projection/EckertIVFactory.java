/*
 * Builds Eckert IV projections for a single mapinfo code and converts positions between geographic
 * degrees and projected coordinates, reading only an origin longitude from the parameters. The
 * constructor sets x and y multipliers from the ellipsoid semi-major axis and stores the origin
 * longitude in radians. fromLongLat solves for an auxiliary angle theta by Newton iteration and
 * derives x from cos(theta) and y from sin(theta). toLongLat gets theta back from y with asin and
 * then inverts the same equations.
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

public class EckertIVFactory implements IProjectionFactory {
    /**
     * Origin longitude is the only parameter this projection reads.
     */
    private static final ProjectionParamType[] PARAM_INFO = {
            ProjectionParamType.ORIGIN_LONGITUDE
    };

    private static final Set<Code> CODE_SET;

    static {
        Set<Code> result = new HashSet<>();
        result.add(new Code("mapinfo", "projection14"));
        CODE_SET = Collections.unmodifiableSet(result);
    }

    public ProjectionParamType[] getParamInfo() {
        return PARAM_INFO;
    }

    public Set<Code> getSupportedCodes() {
        return CODE_SET;
    }

    public Projection createProjection(ProjectionParams projectionParams) {
        return new EckertIV(new CodeSet(getSupportedCodes()), projectionParams);
    }

    private static class EckertIV extends Projection implements Serializable {
        /**
         * Set once by calcInternals from the constructor; the multipliers are in the ellipsoid
         * axis unit.
         */
        private double m_lambda0, m_MultX, m_MultY;

        public EckertIV(CodeSet codeSet, ProjectionParams projectionParams) {
            super("Eckert IV", codeSet, projectionParams);
            calcInternals();
        }

        private void calcInternals() {
            ProjectionParams projectionParams = getProjectionParams();
            //we should amend this if geocentric latitude used?
            double r = projectionParams.getEllipsoid().getSemiMajorAxis();
            // Both multipliers scale the semi-major axis by fixed constants, so outputs come out
            // in the ellipsoid axis unit.
            m_MultX = 2.0 * r / Math.sqrt(22.43597501544853);
            m_MultY = 2.0 * r * Math.sqrt(0.43990084648844263);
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
            // Newton target: theta must satisfy theta + sin(theta) * (cos(theta) + 2) = temp.
            double temp = 3.5707963267948966 * Math.sin(phi);
            double delta, sintheta, costheta;
            // phi / 2 serves as the starting guess.
            double theta = phi / 2.0;
            // Newton iteration for the auxiliary angle theta
            do {
                sintheta = Math.sin(theta);
                costheta = Math.cos(theta);
                // delta is f / f' with f(theta) = theta + sin(theta)(cos(theta) + 2) - temp and
                // f'(theta) = 2 cos(theta)(1 + cos(theta)).
                delta = (theta + (sintheta * (costheta + 2.0)) - temp) / (2.0 * costheta * (1.0 + costheta));
                // Stops once |delta| < 1e-7 without applying that last step; sintheta and costheta
                // from the current theta are used below.
                if ((delta > -1.0e-7) && (delta < 1.0e-7)) break;
                theta = theta - delta;
            } while (true);
            // Example: phi = 0 gives temp = 0, theta = 0 and delta = 0 at once, so x = 2 * m_MultX
            // * (lambda - m_lambda0) and y = 0.
            x = m_MultX * (lambda - m_lambda0) * (1.0 + costheta);
            y = m_MultY * sintheta;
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
            // y = m_MultY * sin(theta) in the forward direction, so asin inverts it; clipping
            // keeps values beyond m_MultY inside asin's domain.
            double theta = Math.asin(MathUtil.clip(temp, -1.0, 1.0));
            double costheta = Math.cos(theta);
            // Reuses the forward relation to get sin(phi) directly from theta, so no iteration is
            // needed here.
            temp = (theta + Math.sin(theta) * (costheta + 2.0)) / 3.5707963267948966;
            y = Math.asin(MathUtil.clip(temp, -1.0, 1.0));
            // Inverts x = m_MultX * (lambda - m_lambda0) * (1 + cos(theta)); with y = 0 this gives
            // lambda = m_lambda0 + x / (2 * m_MultX).
            x = m_lambda0 + (x / (m_MultX * (1.0 + costheta)));
            geo.setXY(
                    CoordSysUtilities.convertClip(x, AngularUnit.RADIAN, AngularUnit.DEGREE, -360.0, 360.0),
                    CoordSysUtilities.convertClip(y, AngularUnit.RADIAN, AngularUnit.DEGREE, -90.0, 90.0)
            );
            return geo;
        }
    }
}
