/*
 * Implements a grid projection registered under EPSG method 9811 and a MapInfo projection number.
 * It maps degrees to projected coordinates through a real power series in a scaled latitude
 * offset, followed by a complex power series in (scaled latitude offset, longitude offset). The
 * factory supplies origin longitude and latitude plus false easting and northing. At construction,
 * the projection fixes the origin and a lon/lat clip window of ±15° around it. It then projects
 * that window to obtain a projected clip window, and toLongLat clamps its input to that window.
 * toLongLat evaluates a second complex series, refines it with one Newton step against the forward
 * complex series, and finishes with a real series back to latitude.
 */
package com.zalberio.midev.coordsys.projection;

import com.zalberio.midev.coordsys.CodeSet;
import com.zalberio.midev.coordsys.util.ComplexNumber;
import com.zalberio.midev.coordsys.util.CoordSysUtilities;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.unit.AngularUnit;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.util.Code;
import com.zalberio.midev.util.DoubleRect;
import com.zalberio.midev.util.MathUtil;

import java.io.Serializable;

/**
 * Factory which creates this Projection.
 */
public class NewZealandMapGridFactory implements IProjectionFactory {

    /**
     * Order of the parameter types this factory reports. The transforms also read the ellipsoid
     * and linear unit from ProjectionParams.
     */
    private static final ProjectionParamType[] PARAM_INFO =
            {
                    ProjectionParamType.ORIGIN_LONGITUDE,
                    ProjectionParamType.ORIGIN_LATITUDE,
                    ProjectionParamType.FALSE_EASTING,
                    ProjectionParamType.FALSE_NORTHING
            };

    private static final java.util.Set<Code> CODE_SET;

    static {
        java.util.Set<Code> result = new java.util.HashSet<Code>();

        // Both codes resolve to the same factory. The set is filled once here and then wrapped as
        // unmodifiable.
        result.add(new Code("epsg", "9811"));
        result.add(new Code("mapinfo", "projection18"));
        CODE_SET = java.util.Collections.unmodifiableSet(result);
    }

    public ProjectionParamType[] getParamInfo() {
        return PARAM_INFO;
    }

    public java.util.Set<Code> getSupportedCodes() {
        return CODE_SET;
    }

    public Projection createProjection(ProjectionParams projectionParams) {
        return new NewZealandMapGrid(new CodeSet(getSupportedCodes()), projectionParams);
    }

    private static class NewZealandMapGrid extends Projection implements Serializable { // projection18

        /**
         * m_phi0 is in degrees, because fromLongLat subtracts it from a degree latitude. m_lambda0
         * is in radians, because it is subtracted from Math.toRadians(x).
         */
        private double m_phi0;
        private double m_lambda0;
        /**
         * fromLongLat clamps its input to the degree rectangle, and toLongLat clamps its input to
         * the projected rectangle.
         */
        private DoubleRect m_LLClipRect;
        private DoubleRect m_ProjClipRect;

        /**
         * Coefficients of the real series in the scaled latitude offset. Entry i multiplies
         * deltaphi^i, and entry 0 is the constant term.
         */
        private static final double[] m_ForwardConstants = {
                0.0,
                0.6399175073,
                -0.1358797613,
                0.063294409,
                -0.02526853,
                0.0117879,
                -0.0055161,
                0.0026906,
                -0.001333,
                0.00067,
                -0.00034
        };

        /**
         * Coefficients of the inverse real series in deltapsi. Entry i multiplies deltapsi^i.
         */
        private static final double[] m_InverseConstants = {
                0.0,
                1.5627014243,
                0.5185406398,
                -0.03333098,
                -0.1052906,
                -0.0368594,
                0.007317,
                0.0122,
                0.00394,
                -0.0013
        };

        private static final double[] m_ScaleConstants = {
                1.3230946238,
                -0.8680281742,
                0.6629999306,
                -0.14371346,
                0.05551665,
                -0.00729966,
                0.001708,
                -0.00021
        };

        /**
         * Complex coefficients stored as {real, imaginary}, where row i multiplies zeta^i.
         * toLongLat also uses them, through the derivative, for its Newton correction.
         */
        private static final double[][] m_B = {// B
                {0.0, 0.0},
                {0.7557853228, 0.0},
                {0.249204646, 0.003371507},
                {-0.001541739, 0.04105856},
                {-0.10162907, 0.01727609},
                {-0.26623489, -0.36249218},
                {-0.6870983, -1.1651967}
        };

        /**
         * Complex coefficients of the inverse series in z, with row i multiplying z^i. toLongLat
         * uses them only to get a starting value for zeta.
         */
        private static final double[][] m_b = {// b
                {0.0, 0.0},
                {1.3231270439, 0.0},
                {-0.577245789, -0.007809598},
                {0.508307513, -0.112208952},
                {-0.15094762, 0.18200602},
                {1.01418179, 1.64497696},
                {1.9660549, 2.5127645}
        };

        public NewZealandMapGrid(CodeSet codeSet, ProjectionParams projectionParams) {
            super("New Zealand Map Grid", codeSet, projectionParams);
            calcInternals();
        }

        /**
         * The origin fields and m_LLClipRect must be set before LLToProjRect runs, because that
         * method calls fromLongLat, which reads them. m_ProjClipRect is not read by fromLongLat,
         * so it can be filled last.
         */
        private void calcInternals() {
            ProjectionParams projectionParams = getProjectionParams();
            double centerX =
                    CoordSysUtilities.convertClip(projectionParams.getOriginLongitude(),
                            AngularUnit.DEGREE, -360.0,
                            360.0);
            double centerY =
                    CoordSysUtilities.convertClip(projectionParams.getOriginLatitude(),
                            AngularUnit.DEGREE, -90.0,
                            90.0);
            m_phi0 = centerY;
            m_lambda0 = CoordSysUtilities.convertClip(projectionParams.getOriginLongitude(),
                    AngularUnit.RADIAN, -360.0,
                    360.0);
            // The clip window spans 15° on each side of the origin. For an origin of (170, -40),
            // it is 155..185 in longitude and -55..-25 in latitude.
            m_LLClipRect = new DoubleRect(centerX - 15.0,
                    centerY - 15.0,
                    centerX + 15.0,
                    centerY + 15.0);
            m_ProjClipRect = new DoubleRect(0, 0, 0, 0);
            LLToProjRect(m_LLClipRect, m_ProjClipRect, centerX);
        }

        public DirectPosition fromLongLat(DirectPosition source, DirectPosition destination) {
            ProjectionParams projectionParams = getProjectionParams();
            // Input outside the clip window is moved to the nearest edge rather than rejected.
            double x = MathUtil.clip(source.getX(), m_LLClipRect.getMinX(),
                    m_LLClipRect.getMaxX());
            double y = MathUtil.clip(source.getY(), m_LLClipRect.getMinY(),
                    m_LLClipRect.getMaxY());

            double phi = y;
            // The latitude offset stays in degrees and is scaled by 0.036 before it enters the
            // series. toLongLat divides by the same factor.
            double deltaphi = (phi - m_phi0) * 0.036;
            double lambda = Math.toRadians(x);
            double deltalambda = lambda - m_lambda0;

            double deltaphipow = 1;
            double deltapsi = m_ForwardConstants[0];
            int i;
            // Accumulates the sum over i of coefficient_i · deltaphi^i, keeping a running power so
            // that each term costs one multiplication.
            for (i = 1; i < m_ForwardConstants.length; i++) {
                deltaphipow *= deltaphi;
                deltapsi += m_ForwardConstants[i] * deltaphipow;
            }

            // The real part is the series result and the imaginary part is the longitude offset in
            // radians.
            ComplexNumber c_zeta = new ComplexNumber(deltapsi, deltalambda);
            ComplexNumber c_zetapow = new ComplexNumber(1, 0);
            ComplexNumber c_z = new ComplexNumber(m_B[0][0], m_B[0][1]);
            ComplexNumber c_temp = new ComplexNumber();
            // Complex Horner-free sum of B_i·zeta^i. Because B_0 is zero, zeta = 0 gives z = 0.
            for (i = 1; i < m_B.length; i++) {
                c_zetapow.mult(c_zeta);
                c_temp.set(m_B[i][0], m_B[i][1]);
                c_temp.mult(c_zetapow);
                c_z.add(c_temp);
            }
            // The series yields values relative to a unit axis, so multiplying by the semi-major
            // axis gives lengths in the ellipsoid's axis unit.
            c_z.mult(projectionParams.getEllipsoid().getSemiMajorAxis());

            // The real part is northing and the imaginary part is easting. At the origin, zeta =
            // 0, so the output is exactly the false easting and false northing.
            y = c_z.getReal();
            x = c_z.getImaginary();
            destination.setXY(LinearUnit.convert(x,
                            projectionParams.getEllipsoid().getAxisUnit(),
                            projectionParams.getLinearUnit()) +
                            projectionParams.getFalseEasting().getValue(projectionParams.getLinearUnit()),
                    LinearUnit.convert(y,
                            projectionParams.getEllipsoid().getAxisUnit(),
                            projectionParams.getLinearUnit()) +
                            projectionParams.getFalseNorthing().getValue(projectionParams.getLinearUnit()));
            return destination;
        }

        public DirectPosition toLongLat(DirectPosition source, DirectPosition destination) {
            ProjectionParams projectionParams = getProjectionParams();
            // Clamping to the window projected at construction keeps the series input near the
            // range the forward transform produces.
            double x = MathUtil.clip(source.getX(), m_ProjClipRect.getMinX(),
                    m_ProjClipRect.getMaxX());
            double y = MathUtil.clip(source.getY(), m_ProjClipRect.getMinY(),
                    m_ProjClipRect.getMaxY());

            // Undoes the forward steps in reverse order: the false offsets in the linear unit
            // first, then the unit conversion, then the division by the semi-major axis.
            x -= projectionParams.getFalseEasting().getValue(projectionParams.getLinearUnit());
            y -= projectionParams.getFalseNorthing().getValue(projectionParams.getLinearUnit());

            x = LinearUnit.convert(x,
                    projectionParams.getLinearUnit(),
                    projectionParams.getEllipsoid().getAxisUnit());
            y = LinearUnit.convert(y,
                    projectionParams.getLinearUnit(),
                    projectionParams.getEllipsoid().getAxisUnit());

            // Northing becomes the real part and easting the imaginary part, which mirrors the
            // forward output.
            ComplexNumber c_z = new ComplexNumber(y / projectionParams.getEllipsoid().getSemiMajorAxis(),
                    x / projectionParams.getEllipsoid().getSemiMajorAxis());
            ComplexNumber c_zpow = new ComplexNumber(1, 0);
            ComplexNumber c_zeta = new ComplexNumber(m_b[0][0], m_b[0][1]);
            ComplexNumber c_temp = new ComplexNumber();

            int i;
            // First approximation: zeta equals the sum of b_i·z^i, and z = 0 gives zeta = 0.
            for (i = 1; i < m_b.length; i++) {
                c_zpow.mult(c_z);
                c_temp.set(m_b[i][0], m_b[i][1]);
                c_temp.mult(c_zpow);
                c_zeta.add(c_temp);
            }

            ComplexNumber c_zetapow = new ComplexNumber(1, 0);
            // Builds one Newton step for P(zeta) = z, where P is the m_B series. c_z accumulates z
            // + Σ(i−1)·B_i·zeta^i and c_denom accumulates P'(zeta) = Σ i·B_i·zeta^(i−1). Together
            // they equal zeta − (P(zeta) − z)/P'(zeta). Only this single step is taken.
            ComplexNumber c_denom = new ComplexNumber(m_B[1][0], m_B[1][1]);
            for (i = 1; i < m_B.length; i++) {
                c_zetapow.mult(c_zeta);

                if (i > 1) {
                    c_temp.set(m_B[i][0], m_B[i][1]);
                    c_temp.mult(c_zetapow);
                    c_temp.mult((i) - 1);
                    c_z.add(c_temp);
                }

                if (i + 1 < m_B.length) {
                    c_temp.set(m_B[i + 1][0], m_B[i + 1][1]);
                    c_temp.mult(c_zetapow);
                    c_temp.mult((i + 1));
                    c_denom.add(c_temp);
                }
            }

            // c_z was reused in place as the numerator, so after this division it holds the
            // refined zeta.
            c_z.div(c_denom);

            double deltapsi = c_z.getReal();
            double deltalambda = c_z.getImaginary();

            double deltapsipow = 1;
            double deltaphi = m_InverseConstants[0];
            // The real series maps deltapsi back to the scaled latitude offset. deltapsi = 0 gives
            // deltaphi = 0.
            for (i = 1; i < m_InverseConstants.length; i++) {
                deltapsipow *= deltapsi;
                deltaphi += m_InverseConstants[i] * deltapsipow;
            }

            // Longitude is degree(m_lambda0 + deltalambda), and latitude is m_phi0 plus the offset
            // with the 0.036 scaling removed. Input equal to the false offsets returns the origin.
            x = Math.toDegrees(m_lambda0 + deltalambda);
            y = m_phi0 + deltaphi / 0.036;
            destination.setXY(x, y);
            return destination;
        }

        // forward transformation of long/lat bounds into projected bounds
        private DoubleRect LLToProjRect(DoubleRect source, DoubleRect
                destination, double originLongitude) {
            // There is room for the four corners plus two meridian points. numpoints counts how
            // many of them are in use.
            DirectPosition[] Pnts = new DirectPosition[6];
            int i;
            int numpoints = 4;

            Pnts[0] = new DirectPosition(source.getMinX(), source.getMinY());
            Pnts[1] = new DirectPosition(source.getMinX(), source.getMaxY());
            Pnts[2] = new DirectPosition(source.getMaxX(), source.getMaxY());
            Pnts[3] = new DirectPosition(source.getMaxX(), source.getMinY());
            Pnts[4] = new DirectPosition();
            Pnts[5] = new DirectPosition();

            // When the origin meridian lies strictly inside the rectangle, its two ends are added,
            // so the bounds cover more than the corners alone.
            if (source.getMinX() < originLongitude && source.getMaxX() > originLongitude) { // Add points along the origin meridian
                Pnts[numpoints].setXY(originLongitude, source.getMinY());
                Pnts[numpoints + 1].setXY(originLongitude, source.getMaxY());
                numpoints += 2;
            }

            // Each point is projected in place. The loop runs over all six slots whether or not
            // the last two were set.
            for (int n = 0; n < Pnts.length; n++) {
                Pnts[n] = fromLongLat(Pnts[n], Pnts[n]);
            }

            // The rectangle is reset and then grown from only the first numpoints projected
            // points.
            destination.initBounds();
            for (i = 0; i < numpoints; i++) {
                destination.merge(Pnts[i].getX(), Pnts[i].getY());
            }

            return destination;
        }
    }
}
