/*
 * Implements the ellipsoidal Cassini-Soldner projection with truncated series, converting
 * longitude/latitude in degrees to x/y in the parameters' linear unit, shifted by the false
 * easting and northing, and back. The factory lists an "epsg" code and a "mapinfo" code and gives
 * the whole set to each projection it builds. The constructor folds the meridian-arc and
 * footpoint-latitude series into coefficients nested in cosines, and it also computes the arc
 * length at the origin latitude, m_M0. fromLongLat measures arc length relative to m_M0, and
 * toLongLat adds m_M0 back before it recovers the footpoint latitude.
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

public class CassiniSoldnerFactory implements IProjectionFactory {
	private static final ProjectionParamType[] PARAM_INFO = {
			ProjectionParamType.ORIGIN_LONGITUDE,
			ProjectionParamType.ORIGIN_LATITUDE,
			ProjectionParamType.FALSE_EASTING,
			ProjectionParamType.FALSE_NORTHING};
	
	private static final Set<Code> CODE_SET;
	static
	{
		Set<Code> result = new HashSet<Code>();

		result.add(new Code("epsg", "9806"));
		result.add(new Code("mapinfo", "projection30"));
		
		CODE_SET = Collections.unmodifiableSet(result);
	}
	
	@Override
	public ProjectionParamType[] getParamInfo() {
		return PARAM_INFO;
	}

	@Override
	public Set<Code> getSupportedCodes() {
		return CODE_SET;
	}
	
	@Override
	public Projection createProjection(ProjectionParams projectionParams) {
		return new CassiniSoldner(new CodeSet(getSupportedCodes()), projectionParams);
	}
	
	private static class CassiniSoldner extends Projection implements Serializable {
		private double	m_lambda0;
		/**
		 * Coefficient of phi in the meridian arc series, a(1 - e²/4 - 3e⁴/64 - 5e⁶/256); the
		 * inverse divides by it to get mu.
		 */
		private double	m_MultY;
		/**
		 * The three primes turn A·sin2φ + B·sin4φ + C·sin6φ into sin2φ·(A − C + 2B·cos2φ +
		 * 4C·cos²2φ), using sin4φ = 2·sin2φ·cos2φ and sin6φ = sin2φ·(4cos²2φ − 1), so only one
		 * sine and one cosine are needed.
		 */
		private double	m_Aprime;
		private double	m_Bprime;
		private double	m_Cprime;
		/**
		 * The same rewrite for the four-term footpoint series: sin8μ = sin2μ·(8cos³2μ − 4cos2μ)
		 * adds 8D to the cubic term and subtracts 4D from the linear term.
		 */
		private double	m_Aprime2;
		private double	m_Bprime2;
		private double	m_Cprime2;
		private double	m_Dprime2;
		/**
		 * Meridian arc length from the equator to the origin latitude, in axis units.
		 */
		private double	m_M0;

		public CassiniSoldner(CodeSet codeSet, ProjectionParams projectionParams) {
			super("Cassini-Soldner", codeSet, projectionParams);
			
			calcInternals();
		}

		private void calcInternals()	{
			ProjectionParams projectionParams = getProjectionParams();

			m_lambda0 = CoordSysUtilities.convertClip(projectionParams.getOriginLongitude(), AngularUnit.RADIAN, -360.0, 360.0);

			// Calculate Coefficients for forward and Inverse Conversion:
			double e1 = (1 - Math.sqrt(1
					- projectionParams.getEllipsoid().getEccentricitySquared()))
					/ (1 + Math.sqrt(1 - projectionParams
							.getEllipsoid().getEccentricitySquared()));
			double e1_2 = e1 * e1;
			double e1_3 = e1 * e1_2;
			double e1_4 = e1_2 * e1_2;

			double phi0 = CoordSysUtilities.convertClip(projectionParams.getOriginLatitude(), AngularUnit.RADIAN, -90.0, 90.0);
			
			double e4 = projectionParams.getEllipsoid().getEccentricitySquared() * 
					projectionParams.getEllipsoid().getEccentricitySquared();

			double e6 = projectionParams.getEllipsoid().getEccentricitySquared() * e4;

			// A, B and C are the sin2φ, sin4φ and sin6φ arc coefficients scaled by the semi-major
			// axis; once the primes are stored, the same variables are reused for the footpoint
			// series.
			double A = projectionParams.getEllipsoid().getSemiMajorAxis() * -(
			 (3.0 * projectionParams.getEllipsoid().getEccentricitySquared()/8.0)
			 + (3.0 * e4/32.0)
			 + (45.0 * e6/1024.0));
			
			double B = projectionParams.getEllipsoid().getSemiMajorAxis() * ((15.0 * e4/256.0) + (45.0 * e6/1024.0));
			
			double C = projectionParams.getEllipsoid().getSemiMajorAxis() * -35.0 * e6/3072.0;
			double D, cosphi2;
			
			m_MultY = projectionParams.getEllipsoid().getSemiMajorAxis() * (
			  1.0
			  - projectionParams.getEllipsoid().getEccentricitySquared()/4.0
			  - (3.0 * e4/64.0)
			  - (5.0 * e6/256.0));
			
			m_Aprime = A - C;
			m_Bprime = 2.0 * B;
			m_Cprime = 4.0 * C;
			
			// The footpoint coefficients have no scale factor, because they add to mu, which is an
			// angle.
			A = 3.0 * e1/2.0 - (27.0 * e1_3/32.0);
			B = 21.0 * e1_2/16.0 - (55.0 * e1_4/32.0);
			C = 151.0 * e1_3/96.0;
			D = 1097.0 * e1_4/512.0;
			
			m_Aprime2 = A - C;
			m_Bprime2 = (2.0 * B) - (4.0 * D);
			m_Cprime2 = 4.0 * C;
			m_Dprime2 = 8.0 * D;
			
			double phi2 = phi0 * 2.0;
			cosphi2 = Math.cos(phi2);
			// The same nested evaluation as M in fromLongLat, applied to the origin latitude.
			m_M0 = (m_MultY * phi0) + (Math.sin(phi2) * (m_Aprime + (cosphi2 *(m_Bprime + (cosphi2 *m_Cprime)))));
		}
		
		@Override
		public DirectPosition fromLongLat(DirectPosition source, DirectPosition destination) {
			ProjectionParams projectionParams = getProjectionParams();
			
			double A, A2, A3, A4, A5;
			double T, C;
			double phi2, cosphi2;
			
			// The longitude difference comes from the origin longitude parameter in degrees, not
			// from m_lambda0, and is converted to radians afterwards.
			double lambdadiff = CoordSysUtilities.convertClip(source.getX() - projectionParams.getOriginLongitude().getValue(AngularUnit.DEGREE),
					AngularUnit.DEGREE, AngularUnit.RADIAN, -360.0, 360.0);
			double x, y;

			double phi = CoordSysUtilities.convertClip(source.getY(), AngularUnit.DEGREE, AngularUnit.RADIAN, -180.0, 180.0);

			double cosphi = Math.cos(phi);
			// The series uses tan phi and dividing terms, so poles take the else branch; the tests
			// are exact double comparisons.
			if (0 != cosphi && Math.PI / 2 != phi && -Math.PI / 2 != phi) {
				double sinphi = Math.sin(phi);
				double tanphi = Math.tan(phi);

				phi2 = phi * 2;
				cosphi2 = Math.cos(phi2);
				
				double M = (m_MultY * phi) + (Math.sin(phi2) * (m_Aprime + (cosphi2 *(m_Bprime + (cosphi2 *m_Cprime)))));
				
				// C and T are the usual ellipsoid terms e²cos²φ/(1−e²) and tan²φ, and A is the
				// longitude difference scaled by cos phi.
				C = projectionParams.getEllipsoid().getEccentricitySquared()
						* cosphi
						* cosphi
						/ (1 - projectionParams.getEllipsoid().getEccentricitySquared());

				A = lambdadiff * cosphi;
				A2 = A * A;
				A3 = A2 * A;
				A4 = A3 * A;
				A5 = A4 * A;

				T = tanphi * tanphi;
				
				double N = projectionParams.getEllipsoid().getSemiMajorAxis()
						/ Math.sqrt(1 - (projectionParams
								.getEllipsoid().getEccentricitySquared()
								* sinphi * sinphi));
				
				// Cassini series: x = N(A − T·A³/6 − (8 − T + 8C)·T·A⁵/120); y is the arc length
				// relative to the origin plus the A² and A⁴ corrections.
				x = N * (A - (T * A3 / 6) - ((8 - T + 8 * C) * T * A5 / 120));
				y = M - m_M0 + N * tanphi * (A2 / 2 + (5 - T + 6 * C) * A4 / 24);
			}
			else {
				x = 0;
				// At a pole, sin2φ is 0, so the arc series reduces to m_MultY·phi, and x is 0 on
				// the central meridian.
				y = m_MultY * phi - m_M0;
			}

			x = LinearUnit.convert(x, projectionParams.getEllipsoid().getAxisUnit(), projectionParams.getLinearUnit());
	        y = LinearUnit.convert(y, projectionParams.getEllipsoid().getAxisUnit(), projectionParams.getLinearUnit());
			
			// The false offsets are added after the unit conversion, because they are read in the
			// linear unit.
			x += projectionParams.getFalseEasting().getValue(projectionParams.getLinearUnit());
			y += projectionParams.getFalseNorthing().getValue(projectionParams.getLinearUnit());
			
			destination.setXY(x, y);
			
			return destination;
		}

		@Override
		public DirectPosition toLongLat(DirectPosition source, DirectPosition destination) {
			ProjectionParams projectionParams = getProjectionParams();
			
			// The steps run in reverse order: remove the false offsets in the linear unit, then
			// convert to axis units.
			double x = source.getX() - projectionParams.getFalseEasting().getValue(projectionParams.getLinearUnit());
			double y = source.getY() - projectionParams.getFalseNorthing().getValue(projectionParams.getLinearUnit());
			
	        x = LinearUnit.convert(x, projectionParams.getLinearUnit(), projectionParams.getEllipsoid().getAxisUnit());
	        y = LinearUnit.convert(y, projectionParams.getLinearUnit(), projectionParams.getEllipsoid().getAxisUnit());
	        
			// Adding m_M0 turns the distance from the origin back into arc length from the
			// equator, and dividing gives the rectifying latitude mu.
			double M1 = m_M0 + y;
			double mu1 = M1 / m_MultY;
			double twomu1 = 2.0 * mu1;
			
			double costwomu1 = Math.cos(twomu1);
			double phi1 = mu1 + (Math.sin(twomu1) * (m_Aprime2 + (costwomu1 * 
            		(m_Bprime2 + (costwomu1 * (m_Cprime2 + (m_Dprime2 * costwomu1)))))));

			// The series can overshoot pi/2 slightly near the poles, so the footpoint latitude is
			// clamped.
			phi1 = MathUtil.clip(phi1, -Math.PI/2, Math.PI/2);
			
			if ((Math.PI/2 != phi1) && (((-Math.PI)/2) != phi1))
			{
				double tanphi1 = Math.tan(phi1);
				double sinphi1 = Math.sin(phi1);
				double cosphi1 = Math.cos(phi1);
				
				double T1 = tanphi1 * tanphi1;
				double temp = 1 - (projectionParams.getEllipsoid().getEccentricitySquared() * sinphi1 * sinphi1);
				double N1 = projectionParams.getEllipsoid().getSemiMajorAxis() / Math.sqrt(temp);
				double R1 = (projectionParams.getEllipsoid().getSemiMajorAxis()
				        * (1 - projectionParams.getEllipsoid().getEccentricitySquared()))
				        / (temp * Math.sqrt(temp));
				
				// D is the easting divided by the radius of curvature in the prime vertical at the
				// footpoint; odd powers give longitude and even powers correct latitude.
				double D = x / N1;
				double D2 = D * D;
				double D3 = D2 * D;
				double D4 = D3 * D;
				double D5 = D4 * D;
				
				x = m_lambda0
			        + ((D - T1 * D3 / 3.0 + ((1 + 3 * T1) * T1 * D5 / 15.0)) / cosphi1);
			    y = phi1 - (N1 * tanphi1 / R1 * (D2 / 2.0 - ((1 + 3 * T1) * D4 / 24.0)));
			}
			else {
			    // At a footpoint pole, tan phi1 is unbounded, so longitude stays at the origin and
			    // latitude at the pole.
			    x = m_lambda0;
			    y = phi1;
			}
			
			x = CoordSysUtilities.convertClip(x, AngularUnit.RADIAN, AngularUnit.DEGREE, -360.0, 360.0);
			y = CoordSysUtilities.convertClip(y, AngularUnit.RADIAN, AngularUnit.DEGREE, -90.0, 90.0);

			destination.setXY(x, y);
			
			return destination;
		}
	}
}
