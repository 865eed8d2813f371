/*
 * Builds Hotine Oblique Mercator projections for EPSG 9812 and MapInfo projection7, handing each
 * one a CodeSet of those codes. The nested projection works out its ellipsoid and center-line
 * constants once, in its constructor. fromLongLat takes degrees and computes oblique coordinates u
 * and v. It then rotates them by the center-line azimuth, converts them from the ellipsoid axis
 * unit to the projection's linear unit and adds the false easting and northing. toLongLat undoes
 * these steps in reverse order and recovers latitude from the conformal latitude chi. Where a
 * denominator, a logarithm or a power would blow up, the code uses ±1E09 as the result.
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
 * Factory for creating a Hotine Oblique Mercator projection
 *
 * We implement the algorithm described in BY90,
 * modified to do formulas instead of tables.
 *
 * Reference documents:
 *
 * BY90=Snyder, John P.:
 *       "Map Projections--A Working Manual.
 *        U.S. Geological Survey Professional Paper 1395.'
 */
public class HotineObliqueMercatorFactory implements IProjectionFactory {

	/**
	 * The order of the parameter types follows the params this projection reads. getParamInfo
	 * returns this same array, not a copy.
	 */
	private static final ProjectionParamType[] PARAM_INFO = {
		ProjectionParamType.ORIGIN_LONGITUDE,
		ProjectionParamType.ORIGIN_LATITUDE,
		ProjectionParamType.AZIMUTH,
		ProjectionParamType.SCALE_FACTOR,
		ProjectionParamType.FALSE_EASTING,
		ProjectionParamType.FALSE_NORTHING
	};

	private static final Set<Code> CODE_SET;
	static {
		Set<Code> result = new HashSet<Code>();
		result.add(new Code("epsg", "9812"));
		result.add(new Code("mapinfo", "projection7"));
		// Wrapped as unmodifiable because getSupportedCodes hands out this shared set, and every
		// created projection builds its CodeSet from it.
		CODE_SET = Collections.unmodifiableSet(result);
	}

	public ProjectionParamType[] getParamInfo() {
		return PARAM_INFO;
	}

	public Set<Code> getSupportedCodes() {
		return CODE_SET;
	}

	public Projection createProjection(ProjectionParams projectionParams) {
		return new HotineObliqueMercator(new CodeSet(getSupportedCodes()), projectionParams);
	}

	private static class HotineObliqueMercator extends Projection implements Serializable {
		/** The Eccentricity */
		private double m_e;

		/** Lambda origin */
		private double m_lambda0;

		/** A */
		private double m_A;

		/** B */
		private double m_B;

		/** E */
		private double m_E;

		/** sin of AzimuthAtCenterLine */
		private double m_sinalphac;

		/** cos of AzimuthAtCenterLine */
		private double m_cosalphac;

		/** Gamma0 */
		private double m_gamma0;

		/** sin Gamma0 */
		private double m_singamma0;

		/** cos Gamma0 */
		private double m_cosgamma0;

		/** Aprime */
		private double m_Aprime;

		/** Bprime */
		private double m_Bprime;

		/** Cprime */
		private double m_Cprime;

		/** Dprime */
		private double m_Dprime;

		public HotineObliqueMercator(CodeSet codeSet, ProjectionParams projectionParams) {
			super("Hotine Oblique Mercator", codeSet, projectionParams);
			// Must run after super, because calcInternals reads getProjectionParams and fills
			// every m_ field that the transforms use.
			calcInternals();
		}

		/**
		 * Calculate the internal variables from the ProjectionParameters.
		 */
		private void calcInternals() {
			ProjectionParams projectionParams = getProjectionParams();

			// Origin and azimuth are read in radians, with clip bounds of ±360 for longitude and
			// azimuth and ±90 for latitude.
			double lambdac = CoordSysUtilities.convertClip(projectionParams.getOriginLongitude(), AngularUnit.RADIAN, -360.0, 360.0);
			double phi0 = CoordSysUtilities.convertClip(projectionParams.getOriginLatitude(), AngularUnit.RADIAN, -90.0, 90.0);
			double alphac = CoordSysUtilities.convertClip(projectionParams.getAzimuth(), AngularUnit.RADIAN, -360.0, 360.0);

			/* given azimuth */
			m_sinalphac = Math.sin(alphac);
			m_cosalphac = Math.cos(alphac);

			m_e = projectionParams.getEllipsoid().getEccentricity();

			/* in case k0 isn't given or is zero (we assume) */
			double k0;
			// A scale factor of 0.0 is treated as 1.0, so m_A never becomes zero from an unset k0.
			if ((k0 = projectionParams.getScaleFactor()) == 0.0)
				k0 = 1.0;

			/* 15-3 */
			double cosphi0 = Math.cos(phi0);
			double cosphi2 = cosphi0 * cosphi0;
			double sinphi0 = Math.sin(phi0);
			double esinphi0 = m_e * sinphi0;
			double esinphi2 = esinphi0 * esinphi0;

			// On a sphere (e² = 0), B = 1, and the next line gives A = a·k0. For example, a =
			// 6371000 and k0 = 0.9996 give A = 6368451.6.
			m_B = Math.sqrt(1 + (projectionParams.getEllipsoid().getEccentricitySquared() * cosphi2 * cosphi2) / (1 - projectionParams.getEllipsoid().getEccentricitySquared()));

			m_A = projectionParams.getEllipsoid().getSemiMajorAxis() * m_B * k0 * Math.sqrt(1 - projectionParams.getEllipsoid().getEccentricitySquared()) / (1 - esinphi2);

			/* 15-9, compute t0 */
			double temp, t0;
			// At phi0 = -90°, 1 + sin phi0 is 0, so t0 is set to 1E09 instead of dividing by zero.
			if ((temp = (1.0 + sinphi0)) != 0.0)
				t0 = Math.sqrt((1.0 - sinphi0) / temp * Math.pow(((1.0 + esinphi0) / (1.0 - esinphi0)), m_e));
			else
				t0 = 1E09;

			/* 15-7, compute D */
			double D, D2;
			// At phi0 = ±90°, cos phi0 is 0, so D is set to 1E09.
			if ((temp = cosphi0 * Math.sqrt(1 - esinphi2)) != 0.0)
				D = m_B * Math.sqrt(1.0 - projectionParams.getEllipsoid().getEccentricitySquared()) / (temp);
			else
				D = 1E09;
			// D² is floored at 1 so that sqrt(D² − 1) below never gets a negative argument, for
			// example when rounding leaves D just under 1.
			if ((D2 = D * D) < 1.0)
				D2 = 1.0;

			/* 15-5 compute F */
			double F;
			// The sign of the root follows the hemisphere of phi0, and phi0 = 0 takes the minus
			// branch. On a sphere at phi0 = 0, D = 1, so F = 1 and G = 0.
			F = (phi0 > 0.0) ? D + Math.sqrt(D2 - 1.0) : D - Math.sqrt(D2 - 1.0);

			m_E = F * Math.pow(t0, m_B);

			/* 15-8 */
			double G = (F != 0.0) ? (F - 1.0 / F) / 2.0 : -1E09;

			/* 15-4 */
			m_singamma0 = MathUtil.clip(m_sinalphac / D, -1.0, 1.0);
			// The sine is clipped to [-1, 1] first, so asin cannot return NaN when the azimuth's
			// sine is larger than D.
			m_gamma0 = Math.asin(m_singamma0);
			m_cosgamma0 = Math.cos(m_gamma0);

			/* 15-6 */
			temp = G * Math.tan(m_gamma0);
			// With G = 0 (the sphere at phi0 = 0 above), the asin term is 0 and m_lambda0 equals
			// lambdac.
			m_lambda0 = lambdac - Math.asin(MathUtil.clip(temp, -1.0, 1.0)) / m_B;

			/* Compute the series coefficients for the latitude from chi (I.e., equation(9-13)-(9-17) */
			double A, B, C, D2_local;
			// These are powers of e², so e4 = e⁴, e6 = e⁶ and e8 = e⁸.
			double e4 = projectionParams.getEllipsoid().getEccentricitySquared() * projectionParams.getEllipsoid().getEccentricitySquared();
			double e6 = projectionParams.getEllipsoid().getEccentricitySquared() * e4;
			double e8 = e4 * e4;

			A = projectionParams.getEllipsoid().getEccentricitySquared() / 2 + 5 * e4 / 24 + e6 / 12 + 13 * e8 / 360;
			B = 7 * e4 / 48 + 29 * e6 / 240 + 811 * e8 / 11520;
			C = 7 * e6 / 120 + 81 * e8 / 1120;
			D2_local = 4279 * e8 / 161280;

			// These rewrite the series A·sin2χ + B·sin4χ + C·sin6χ + D·sin8χ as sin2χ·(A' +
			// cos2χ·(B' + cos2χ·(C' + cos2χ·D'))), which toLongLat evaluates.
			m_Aprime = A - C;
			m_Bprime = 2 * B - 4 * D2_local;
			m_Cprime = 4 * C;
			m_Dprime = 8 * D2_local;
		}

		/**
		 * @see com.zalberio.midev.coordsys.projection.Projection#fromLongLat(DirectPosition, DirectPosition)
		 */
		public DirectPosition fromLongLat(DirectPosition _source, DirectPosition _destination) {
			ProjectionParams projectionParams = getProjectionParams();

			// Source X and Y are longitude and latitude in degrees. Clipping keeps latitude within
			// ±90° before sin is taken.
			double x = CoordSysUtilities.convertClip(_source.getX(), AngularUnit.DEGREE, AngularUnit.RADIAN, -360.0, 360.0);
			double y = CoordSysUtilities.convertClip(_source.getY(), AngularUnit.DEGREE, AngularUnit.RADIAN, -90.0, 90.0);

			// use y for phi.
			double phi = y;

			double sinphi = Math.sin(phi);
			double esinphi = m_e * sinphi;

			double u;
			double v;

			// At a pole, t would need 1 + sinphi or 1 − sinphi in a denominator, so both poles
			// take a closed-form path that uses only gamma0.
			if (sinphi == 1.0) {
				/* P A T H B */
				u = m_A * phi / m_B;
				double temp;
				if ((temp = Math.tan(Math.PI / 4.0 - (m_gamma0 / 2))) > 0.0)
					v = m_A / m_B * Math.log(temp);
				else
					v = -1E09;
			} else if (sinphi == -1.0) {
				/* P A T H B */
				u = m_A * phi / m_B;
				double temp;
				if ((temp = Math.tan(Math.PI / 4.0 + (m_gamma0 / 2))) > 0.0)
					v = m_A / m_B * Math.log(temp);
				else
					v = -1E09;
			} else
			/* P A T H A */
			{
				/* Compute t */
				double t = Math.sqrt(((1 - sinphi) / (1 + sinphi)) * Math.pow((1 + esinphi) / (1 - esinphi), m_e));

				/* compute Q */
				double Q = m_E / Math.pow(t, m_B);

				/* Compute S, T, and V */
				double S;
				double T;

				// Q is zero only when t^B is huge or m_E is zero. Then S and T are set to ±1E09
				// instead of dividing by zero.
				if (Q != 0.0) {
					double temp = 1.0 / Q;
					S = (Q - temp) / 2.0;
					T = (Q + temp) / 2.0;
				} else {
					S = -1E09;
					T = 1E09;
				}

				/* 9-12 Bx difference */
				double Bxdiff = m_B * (x - m_lambda0);

				double U, V;
				V = Math.sin(Bxdiff);

				/* 9-11, Compute U */
				U = (-V * m_cosgamma0 + S * m_singamma0) / T;

				/* Compute V */
				if (U == 1.0)
					v = -1E09;
				else if (U == -1.0)
					v = 1E09;
				else
					v = m_A * Math.log((1.0 - U) / (1.0 + U)) / (2.0 * m_B);

				// atan2 uses the signs of both terms, so u lands in the correct quadrant when
				// cos(B(λ − λ0)) is negative.
				double temp;
				if ((temp = Math.cos(Bxdiff)) != 0.0)
					u = m_A * Math.atan2(S * m_cosgamma0 + V * m_singamma0, temp) / m_B; // note atan2
				else
					u = m_A * Bxdiff;
			}

			/* 9-3 */
			x = v * m_cosalphac + u * m_sinalphac;
			// This rotates (v, u) by the center-line azimuth. With an azimuth of 0, x = v and y =
			// u.
			y = u * m_cosalphac - v * m_sinalphac;

			// The conversion is applied before the false easting and northing are added, because
			// those offsets are read in the projection's linear unit.
			_destination.setXY(
				LinearUnit.convert(x, projectionParams.getEllipsoid().getAxisUnit(), projectionParams.getLinearUnit()) + projectionParams.getFalseEasting().getValue(projectionParams.getLinearUnit()),
				LinearUnit.convert(y, projectionParams.getEllipsoid().getAxisUnit(), projectionParams.getLinearUnit()) + projectionParams.getFalseNorthing().getValue(projectionParams.getLinearUnit()));

			return _destination;
		}

		/**
		 * @see com.zalberio.midev.coordsys.projection.Projection#toLongLat(DirectPosition, DirectPosition)
		 */
		public DirectPosition toLongLat(DirectPosition _source, DirectPosition _destination) {
			ProjectionParams projectionParams = getProjectionParams();

			double B_over_A = m_B / m_A;
			// False offsets are removed while still in the linear unit and only then converted to
			// the axis unit, which mirrors fromLongLat in reverse.
			double x = LinearUnit.convert(_source.getX() - projectionParams.getFalseEasting().getValue(projectionParams.getLinearUnit()), projectionParams.getLinearUnit(), projectionParams.getEllipsoid().getAxisUnit());
			double y = LinearUnit.convert(_source.getY() - projectionParams.getFalseNorthing().getValue(projectionParams.getLinearUnit()), projectionParams.getLinearUnit(), projectionParams.getEllipsoid().getAxisUnit());

			// The clip bounds the inputs so the products below stay finite.
			x = MathUtil.clip(x, -1E09, 1E09);
			y = MathUtil.clip(y, -1E09, 1E09);

			/* Inverse of 9-3 */
			double v = x * m_cosalphac - y * m_sinalphac;
			// This is the inverse rotation of fromLongLat's (v, u) → (x, y) step.
			double u = y * m_cosalphac + x * m_sinalphac;

			/* 9-8 */
			double Qprime;
			double temp;
			temp = -B_over_A * v;
			// Exponents beyond ±100 are replaced by fixed Q' values so Math.exp neither overflows
			// nor returns a value near zero that would blow up 1/Q'.
			if (temp < -100.0)
				Qprime = 1e-09;
			else if (temp > 100.0)
				Qprime = 1E09;
			else
				Qprime = Math.exp(temp);

			/* 9-9 */
			double Sprime, Tprime;
			temp = 1 / Qprime;
			Sprime = (Qprime - temp) / 2;
			Tprime = (Qprime + temp) / 2;

			/* 9-10  */
			double Vprime, Uprime;
			Vprime = Math.sin(B_over_A * u);

			/* 9-11  */
			Uprime = (Vprime * m_cosgamma0 + Sprime * m_singamma0) / Tprime;

			// so don't go out of range
			if (Math.abs(Uprime) >= 1.0) {
				// When |U'| ≥ 1, the point lies on or beyond a pole, so longitude is set to the
				// projection's m_lambda0 and latitude to ±π/2.
				x = m_lambda0;
				y = (Uprime > 0.0) ? Math.PI / 2 : -Math.PI / 2;
			} else {
				/* P A T H A */

				/*
				 * t' = (E/Q')^(1/B) --9-2 only for the first one. t' = t^(1/B) for the calcs
				 */
				double t = Math.pow(m_E / (Math.sqrt((1 + Uprime) / (1 - Uprime))), 1 / m_B);

				/* 9-13 */
				// note that the OUTER expression is atan2.
				temp = Sprime * m_cosgamma0 - Vprime * m_singamma0;

				/* 9-12 */

				double temp2 = Math.cos(B_over_A * u);

				// atan2(0, 0) carries no direction, so longitude stays at m_lambda0.
				if (temp == 0.0 && temp2 == 0.0)
					x = m_lambda0;
				else
					x = m_lambda0 - Math.atan2(temp, temp2) / m_B;

				/* X */
				double chi = Math.PI / 2 - 2 * Math.atan(t);

				/* 9-17 */
				double temp5 = Math.cos((2 * chi));
				// This is the Horner form of the chi series set up in calcInternals. On a sphere
				// all four coefficients are 0, so y = chi.
				y = chi + Math.sin((2 * chi)) * (m_Aprime + temp5 * (m_Bprime + temp5 * (m_Cprime + temp5 * m_Dprime)));
			}

			// Radians are converted back to degrees with the same ±360 and ±90 clip bounds used on
			// input.
			_destination.setXY(
				CoordSysUtilities.convertClip(x, AngularUnit.RADIAN, AngularUnit.DEGREE, -360.0, 360.0),
				CoordSysUtilities.convertClip(y, AngularUnit.RADIAN, AngularUnit.DEGREE, -90.0, 90.0));

			return _destination;
		}
	}
}
