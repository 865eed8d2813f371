/*
 * Provides the Albers equal-area conic projection, registered under EPSG 9822 and MapInfo
 * projection9. The factory reports the parameter list and codes, and createProjection builds a
 * projection from supplied parameters. On construction, the projection computes all parameter- and
 * ellipsoid-dependent constants once in calcInternals. fromLongLat and toLongLat then read those
 * fields to convert between degree coordinates and projected coordinates in the parameters' linear
 * unit, applying false easting and northing. The constants are never recomputed, so later changes
 * to the parameters are not reflected.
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

public class AlbersEqualAreaConicFactory implements IProjectionFactory {

	private static final ProjectionParamType[] PARAM_INFO = new ProjectionParamType[] {
		ProjectionParamType.ORIGIN_LONGITUDE,
		ProjectionParamType.ORIGIN_LATITUDE,
		ProjectionParamType.STANDARD_PARALLEL_1,
		ProjectionParamType.STANDARD_PARALLEL_2,
		ProjectionParamType.FALSE_EASTING,
		ProjectionParamType.FALSE_NORTHING };

	/**
	 * The set is wrapped as unmodifiable, so the set returned by getSupportedCodes cannot be
	 * changed through it.
	 */
	private static final Set<Code> CODE_SET;
	static {
		final Set<Code> result = new HashSet<Code>();
		result.add(new Code("epsg", "9822"));
		result.add(new Code("mapinfo", "projection9"));
		CODE_SET = Collections.unmodifiableSet(result);
	}

	public ProjectionParamType[] getParamInfo() { return PARAM_INFO; }

	public Set<Code> getSupportedCodes() { return CODE_SET; }

	/**
	 * Each call builds a new projection with its own CodeSet over the supported codes.
	 */
	public Projection createProjection(final ProjectionParams projectionParams) {
		return new AlbersEqualAreaConic(
			new CodeSet(getSupportedCodes()),
			projectionParams);
	}

	private static class AlbersEqualAreaConic extends Projection implements Serializable
	{
		private double m_e;
		private double m_one_minus_e2;		// 1 - (e*e)
		private double m_one_over_2e;		// 1 / (2 * e)
		private double m_lambda0;
		private double m_n;					// (m[1]*m[1] - m[2]*m[2]) / (q[2] - q[1]), or sin(phi[1]) when q[2] == q[1]
		private double m_a_over_n;
		private double m_n2_over_a2;		// (n*n) / (a*a)
		private double m_C;					// (m[1] * m[1]) + (n * q[1])
		private double m_rho0;				// a_over_n * sqrt(C - (n*q[0]))
		private double m_DivQ;				// 1 - ((1 - e2) / (2 * e)) * ln((1 - e) / (1 + e))
		private double m_Aprime;
		private double m_Bprime;
		private double m_Cprime;
		private boolean m_bZeroE;
		private boolean m_bNegativeN;

		public AlbersEqualAreaConic(final CodeSet codeSet, final ProjectionParams projectionParams) {
			super("Albers Equal-Area Conic", codeSet, projectionParams);
			calcInternals();
		}

		/**
		 * Index 0 holds the origin latitude and indices 1 and 2 the standard parallels; m is
		 * needed only for the parallels.
		 */
		private void calcInternals() {
			final ProjectionParams projectionParams = getProjectionParams();
			final double[] phi = new double[3];
			final double[] sinphi = new double[3];
			final double[] esinphi = new double[3];
			final double[] esinphi2 = new double[3];
			final double[] m = new double[3];
			final double[] q = new double[3];

			m_e = projectionParams.getEllipsoid().getEccentricity();
			m_one_minus_e2 = 1.0 - projectionParams.getEllipsoid().getEccentricitySquared();

			// With zero eccentricity the log terms would divide by zero, so q falls back to
			// 2·sin(phi) and m_one_over_2e is left at 0.
			m_bZeroE = (m_e == 0.0);
			if (!m_bZeroE)
				m_one_over_2e = 1.0 / (2.0 * m_e);

			m_lambda0 = CoordSysUtilities.convertClip(
				projectionParams.getOriginLongitude(),
				AngularUnit.RADIAN, -360.0, 360.0);
			phi[0] = CoordSysUtilities.convertClip(
				projectionParams.getOriginLatitude(),
				AngularUnit.RADIAN, -90.0, 90.0);
			phi[1] = CoordSysUtilities.convertClip(
				projectionParams.getStandardParallel1(),
				AngularUnit.RADIAN, -90.0, 90.0);
			phi[2] = CoordSysUtilities.convertClip(
				projectionParams.getStandardParallel2(),
				AngularUnit.RADIAN, -90.0, 90.0);

			for (int i = 0; i < 3; i++) {
				sinphi[i] = Math.sin(phi[i]);
				esinphi[i] = m_e * sinphi[i];
				esinphi2[i] = esinphi[i] * esinphi[i];
			}

			for (int i = 1; i < 3; i++)
				m[i] = Math.cos(phi[i]) / Math.sqrt(1.0 - esinphi2[i]);

			for (int i = 0; i < 3; i++) {
				if (m_bZeroE)
					q[i] = 2.0 * sinphi[i];
				else
					q[i] = m_one_minus_e2 *
							(	(sinphi[i] / (1.0 - esinphi2[i])) -
								(m_one_over_2e * Math.log(
									(1.0 - esinphi[i]) /
									(1.0 + esinphi[i]))));
			}

			double temp;
			// If both parallels give the same q, for example when they are equal, the cone
			// constant falls back to sin of the first parallel.
			if ((temp = (q[2] - q[1])) != 0.0)
				m_n = (m[1] * m[1] - m[2] * m[2]) / temp;
			else
				m_n = sinphi[1];

			// n can also come out as 0, for example with parallels at 30 and -30, where m is equal
			// and q is opposite. It is forced to 1 so that a/n stays finite.
			if (m_n == 0.0)
				m_n = 1.0;

			m_a_over_n = projectionParams.getEllipsoid().getSemiMajorAxis() / m_n;
			m_n2_over_a2 = (m_n * m_n) /
				(projectionParams.getEllipsoid().getSemiMajorAxis() *
				projectionParams.getEllipsoid().getSemiMajorAxis());
			m_bNegativeN = (m_n < 0.0);

			m_C = (m[1] * m[1]) + (m_n * q[1]);

			temp = m_C - (m_n * q[0]);

			// A non-positive radicand puts the origin at the cone apex (rho0 = 0) instead of
			// producing NaN.
			if (temp > 0.0)
				m_rho0 = m_a_over_n * Math.sqrt(temp);
			else
				m_rho0 = 0.0;

			if (m_bZeroE)
				m_DivQ = 1.0;
			else
				m_DivQ = 1.0 - (m_one_minus_e2 * m_one_over_2e * Math.log((1.0 - m_e) / (1.0 + m_e)));

			// These are series coefficients that recover latitude from beta. Using sin4β =
			// 2·sin2β·cos2β and sin6β = sin2β·(4cos²2β − 1), the sum A·sin2β + B·sin4β + C·sin6β
			// becomes sin2β·((A − C) + cos2β·(2B + 4C·cos2β)), which the primed fields store.
			final double e4 = projectionParams.getEllipsoid().getEccentricitySquared() * projectionParams.getEllipsoid().getEccentricitySquared();
			final double e6 = e4 * projectionParams.getEllipsoid().getEccentricitySquared();
			final double a = (projectionParams.getEllipsoid().getEccentricitySquared() / 3.0) + (31.0 * e4 / 180.0) + (517.0 * e6 / 5040.0);
			final double b = ((23.0 * e4) / 360.0) + ((251.0 * e6) / 3780.0);
			final double c = (761.0 * e6) / 45360.0;

			m_Aprime = a - c;
			m_Bprime = 2.0 * b;
			m_Cprime = 4.0 * c;
		}

		@Override
		public DirectPosition fromLongLat(final DirectPosition source, final DirectPosition destination) {
			final ProjectionParams projectionParams = getProjectionParams();
			// Input is in degrees; it is clipped to its valid range and converted to radians.
			double x = CoordSysUtilities.convertClip(source.getX(), AngularUnit.DEGREE, AngularUnit.RADIAN, -360.0, 360.0);
			double y = CoordSysUtilities.convertClip(source.getY(), AngularUnit.DEGREE, AngularUnit.RADIAN, -90.0, 90.0);
			final double lambda = x;
			final double phi = y;
			final double sinphi = Math.sin(phi);
			final double esinphi = m_e * sinphi;
			final double esinphi2 = esinphi * esinphi;

			double q;
			if (m_bZeroE)
				q = 2.0 * sinphi;
			else
				q = m_one_minus_e2 * (
					(sinphi / (1.0 - esinphi2)) -
					(m_one_over_2e * Math.log(
						(1.0 - esinphi) / (1.0 + esinphi))));

			// Where C − n·q is not positive, rho is left at 0, so the point maps to the cone apex.
			double temp = m_C - (m_n * q);
			double rho = 0.0;
			if (temp > 0.0)
				rho =  m_a_over_n * Math.sqrt(temp);
			final double theta = m_n * (lambda - m_lambda0);

			x = rho * Math.sin(theta);
			y = m_rho0 - (rho * Math.cos(theta));
			// rho is in the ellipsoid's axis unit. It is converted to the output unit before the
			// false offsets, which are read in that same unit.
			x = LinearUnit.convert(x,
				projectionParams.getEllipsoid().getAxisUnit(),
				projectionParams.getLinearUnit());
			y = LinearUnit.convert(y,
				projectionParams.getEllipsoid().getAxisUnit(),
				projectionParams.getLinearUnit());


			destination.setXY(
				x + projectionParams.getFalseEasting().getValue(projectionParams.getLinearUnit()),
				y + projectionParams.getFalseNorthing().getValue(projectionParams.getLinearUnit()));

			return destination;
		}

		@Override
		public DirectPosition toLongLat(final DirectPosition source, final DirectPosition destination) {
			final ProjectionParams projectionParams = getProjectionParams();
			// This reverses fromLongLat in the opposite order: remove the offsets first, then
			// return to the axis unit.
			double x = source.getX() - projectionParams.getFalseEasting().getValue(projectionParams.getLinearUnit());
			double y = source.getY() - projectionParams.getFalseNorthing().getValue(projectionParams.getLinearUnit());
			x = LinearUnit.convert(x, projectionParams.getLinearUnit(), projectionParams.getEllipsoid().getAxisUnit());
			y = LinearUnit.convert(y, projectionParams.getLinearUnit(), projectionParams.getEllipsoid().getAxisUnit());

			y = m_rho0 - y;
			final double rho = Math.sqrt((x * x) + (y * y));

			// rho is computed before the flip and so stays positive. With negative n, the flip
			// makes atan2 produce the angle matching theta = n·(λ − λ0).
			if (m_bNegativeN) {
				x = -x;
				y = -y;
			}

			// A point exactly at the apex gets theta 0.
			double theta = (x == 0.0 && y == 0.0) ? 0.0 : Math.atan2(x, y);
			final double q = (m_C - ((rho * rho) * m_n2_over_a2)) / m_n;
			// Clipping keeps rounding from pushing the ratio outside the domain of asin.
			final double beta = Math.asin(MathUtil.clip(q / m_DivQ, -1.0, 1.0));
			x = m_lambda0 + theta / m_n;
			final double beta2 = 2.0 * beta;
			final double cosbeta2 = Math.cos(beta2);
			// This applies the rearranged latitude series from calcInternals to beta.
			y = beta + Math.sin(beta2) * (m_Aprime + (cosbeta2 * (m_Bprime + (cosbeta2 * m_Cprime))));

			destination.setXY(
				CoordSysUtilities.convertClip(x, AngularUnit.RADIAN, AngularUnit.DEGREE, -360.0, 360.0),
				CoordSysUtilities.convertClip(y, AngularUnit.RADIAN, AngularUnit.DEGREE, -90.0, 90.0));

			return destination;
		}
	}
}
