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
 * Factory for creating Krovak projections.
 *
 */
public class KrovakFactory implements IProjectionFactory {

	private static final ProjectionParamType[] PARAM_INFO = {
		ProjectionParamType.ORIGIN_LONGITUDE,
		ProjectionParamType.ORIGIN_LATITUDE,
		ProjectionParamType.STANDARD_PARALLEL_1,
		ProjectionParamType.AZIMUTH,
		ProjectionParamType.FALSE_EASTING,
		ProjectionParamType.FALSE_NORTHING
	};

	private static final Set<Code> CODE_SET;
	static {
		Set<Code> result = new HashSet<Code>();
		result.add(new Code("mapinfo", "projection32"));
		CODE_SET = Collections.unmodifiableSet(result);
	}

	public Set<Code> getSupportedCodes() {
		return CODE_SET;
	}

	public ProjectionParamType[] getParamInfo() {
		return PARAM_INFO;
	}

	public Projection createProjection(ProjectionParams projectionParams) {
		// Each projection gets its own CodeSet wrapping the shared unmodifiable code set.
		return new Krovak(new CodeSet(getSupportedCodes()), projectionParams);
	}

	private static class Krovak extends Projection implements Serializable {

		/** Maximum number of iterations */
		private final static int DBLS_MAX_ITERATION = 30;

		/** Maximum allowed iterative error */
		private final static double DBLS_EPSILON = 0.000000000001;
		/* krovak parameters */
		private double m_phi1; /* Standard Parallel Latitude -- I.e., cone at this latitude */
		private double m_n; /* Sine of Standard parallel latitude (derived single value for cone) */
		private double m_A; 
		private double m_B;
		private double m_t0;
		private double m_r0;
		
		/** Others */
		private double m_lambdac; /* Longitude of central meridian (converted to radians) */
		private double m_alphac; /* Azimuth of central meridian (converted to radians) */


		public Krovak(CodeSet codeSet, ProjectionParams projectionParams) {
			super("Krovak", codeSet, projectionParams);
			
			calcInternals();
		}

		private void calcInternals() {
			ProjectionParams projectionParams = getProjectionParams();

			// The cone constant n is taken from standard parallel 1, not from the origin latitude.
			m_phi1 = CoordSysUtilities.convertClip(projectionParams.getStandardParallel1(), AngularUnit.RADIAN, -90.0, 90.0);

/* Sine of Standard parallel latitude (derived single value for cone). This
   is phiS in 3.2 */
			m_n = Math.sin(m_phi1);

			/* Center longitude in degrees, shifted by the prime meridian. */
			double LLOriginX = MathUtil.clip(projectionParams.getOriginLongitude().getValue(AngularUnit.DEGREE)
				+ AngularUnit.convert(
					projectionParams.getPrimeMeridian().getLongitude(),
					projectionParams.getPrimeMeridian().getAngularUnit(),
					AngularUnit.DEGREE),
				-360,
				360.0);
			double phic = CoordSysUtilities.convertClip(projectionParams.getOriginLatitude(), AngularUnit.RADIAN, -90.0, 90.0);
		
			double sinphic = Math.sin(phic);
			double cosphic = Math.cos(phic);

			/* 3.7 -- compute B, and gamma0 from eq 3.7 */
			m_B = Math.sqrt(1.0 + ((projectionParams.getEllipsoid().getEccentricitySquared() * cosphic * cosphic * cosphic * cosphic)
				/ (1.0 - projectionParams.getEllipsoid().getEccentricitySquared())));
			/* b in 3.2 */

			double gamma0 = Math.asin(MathUtil.clip(sinphic / m_B, -1, 1));
			/* 3.8 --gamma0 */

			double temp1 = Math.tan((Math.PI / 4.0) + (gamma0 / 2.0));
			double temp2 = Math.pow(
				(1.0 + (projectionParams.getEllipsoid().getEccentricity() * sinphic)) / (1.0 - (projectionParams.getEllipsoid().getEccentricity() * sinphic)),
				m_B * projectionParams.getEllipsoid().getEccentricity() / 2.0);
			double temp3 = Math.pow(Math.tan((Math.PI / 4.0) + (phic / 2.0)), m_B);
			// m_t0 ties the ellipsoid latitude to the sphere latitude so that phic maps onto
			// gamma0.
			m_t0 = temp1 * temp2 / temp3;

			double temp4 = 1 - (projectionParams.getEllipsoid().getEccentricitySquared() * sinphic * sinphic);

			/* 3.9 */
			m_A = projectionParams.getEllipsoid().getSemiMajorAxis() * Math.sqrt(1 - projectionParams.getEllipsoid().getEccentricitySquared()) / temp4;

			/* 3.3 -- r0  */
			/* For calculations, Krovak is defined as having a scale factor of 0.9999. */
			m_r0 = 0.9999 * m_A / Math.tan(m_phi1);

			/* Convert to radians Longitude of central meridian and
			   azimuth of central meridian. */
			m_lambdac = Math.toRadians(LLOriginX);
			// Azimuth is read without clipping, unlike the other angles.
			m_alphac = projectionParams.getAzimuth().getValue(AngularUnit.RADIAN);
		}

		/*
		 * Returns k (scale) for a given longitude and latitude in decimal degrees.
		 */
		public double getScaleFactor(double x, double y) {
			double sinalphac = Math.sin(m_alphac);
			double cosalphac = Math.cos(m_alphac);

			// x is in decimal degrees on entry and is shifted by the prime meridian just as in
			// fromLongLat, so k matches the same point.
			x = Math.toRadians(x + AngularUnit.convert(
					getProjectionParams().getPrimeMeridian().getLongitude(),
					getProjectionParams().getPrimeMeridian().getAngularUnit(),
					AngularUnit.DEGREE));
			y = Math.toRadians(y);

			/* Convert x (lambda) and y (phi) to the sphere */
			x = KrovakEllipsToSphereX(x);
			y = KrovakEllipsToSphereY(y);

			/* fix for coordinates at the pole */
			if (y > (Math.PI / 2.0) - m_alphac)
				y = (Math.PI / 2.0) - m_alphac;

			/* Compute trig values needed for formulae */
			double sinU = Math.sin(y);
			double cosU = Math.cos(y);
			double cosV = Math.cos(x);

			/* Compute S -- see equation 4.2 */
			double S = Math.asin(MathUtil.clip((cosalphac * sinU) + (sinalphac * cosU * cosV), -1.0, 1.0));

			/* Compute scale factor */
			double temp1 = Math.tan((Math.PI / 4.0) + (m_phi1 / 2.0));
			double temp2 = Math.tan((Math.PI / 4.0) + (S / 2.0));
			double temp3 = Math.pow((temp1 / temp2), m_n);
			double r = m_r0 * temp3;
			double k;
			// At cos(S) = 0 the scale would divide by zero, so 1.0 is returned.
			k = (Math.cos(S) == 0.0) ? 1.0 : ((m_n * r) / (m_A * Math.cos(S)));

			return k;
		}

		/**
		 * @see com.zalberio.midev.coordsys.projection.Projection#fromLongLat(DirectPosition, DirectPosition)
		 */
		public DirectPosition fromLongLat(DirectPosition _source, DirectPosition _destination) {
			ProjectionParams projectionParams = getProjectionParams();

			double sinalphac = Math.sin(m_alphac);
			double cosalphac = Math.cos(m_alphac);
			/* Set projection x and y to longitude and latitude, respectively */
			double x = CoordSysUtilities.convertClip(_source.getX() + AngularUnit.convert(
					projectionParams.getPrimeMeridian().getLongitude(),
					projectionParams.getPrimeMeridian().getAngularUnit(),
					AngularUnit.DEGREE), AngularUnit.DEGREE, AngularUnit.RADIAN, -360, 360);
			double y = CoordSysUtilities.convertClip(_source.getY(), AngularUnit.DEGREE, AngularUnit.RADIAN, -90, 90);

			/* Convert x (lambda) and y (phi) to the sphere */
			x = KrovakEllipsToSphereX(x);
			y = KrovakEllipsToSphereY(y);

			/* fix for coordinates at the pole */
			if (y > (Math.PI / 2.0) - m_alphac)
				y = (Math.PI / 2.0) - m_alphac;

			/* Compute trig values needed for formulae */
			double sinU = Math.sin(y);
			double cosU = Math.cos(y);
			double sinV = Math.sin(x);
			double cosV = Math.cos(x);

			/* Compute S -- see equation 4.2 */
			double S = Math.asin(MathUtil.clip((cosalphac * sinU) + (sinalphac * cosU * cosV), -1.0, 1.0));

			/* Compute D -- see equation 4.3 */
			double D = Math.asin(MathUtil.clip((cosU * sinV) / Math.cos(S), -1.0, 1.0));

			/* Compute theta -- see equation 4.4 */
			double theta = m_n * D;

			/* Compute r -- see equation 4.5 */
			double temp1 = Math.tan((Math.PI / 4.0) + (m_phi1 / 2.0));
			double temp2 = Math.tan((Math.PI / 4.0) + (S / 2.0));
			double temp3 = Math.pow((temp1 / temp2), m_n);
			double r = m_r0 * temp3;

			/*
			 * Compute projection x (Y, south) and Y (X, west). Applied signs
			 * according to equations 4.10 and 4.11.
			 */
			y = -1.0 * r * Math.cos(theta);
			x = -1.0 * r * Math.sin(theta);

			/* Perform unit conversions and add false easting/northing */
			x = LinearUnit.convert(x, projectionParams.getEllipsoid().getAxisUnit(), projectionParams.getLinearUnit());
			y = LinearUnit.convert(y, projectionParams.getEllipsoid().getAxisUnit(), projectionParams.getLinearUnit());

			x = x + projectionParams.getFalseEasting().getValue(projectionParams.getLinearUnit());
			y = y + projectionParams.getFalseNorthing().getValue(projectionParams.getLinearUnit());

			_destination.setXY(x, y);
			return _destination;
		}

		/**
		 * @see com.zalberio.midev.coordsys.projection.Projection#toLongLat(DirectPosition, DirectPosition)
		 */
		public DirectPosition toLongLat(DirectPosition _source, DirectPosition _destination) {
			ProjectionParams projectionParams = getProjectionParams();
			
			double sinalphac = Math.sin(m_alphac);
			double cosalphac = Math.cos(m_alphac);
			/* Convert to axis unit, remove false easting/ northing and reverse signs
			 * The equations for the forward transform calculate projection x (proj x)
			 * as -y and projection y (proj y) as -x. To this end, to properly do
			 * the reverse transform, proj x (-y) and proj y has to switched so that
			 * the actual X (proj y) and actual Y (-proj x)
			 */
			double x = LinearUnit.convert(_source.getX(),
				projectionParams.getLinearUnit(),
				projectionParams.getEllipsoid().getAxisUnit());
			double y = LinearUnit.convert(_source.getY(),
				projectionParams.getLinearUnit(),
				projectionParams.getEllipsoid().getAxisUnit());

			// The false easting and northing are taken in ellipsoid axis units here because the
			// coordinates have already been converted to those units.
			x = x - projectionParams.getFalseEasting().getValue(projectionParams.getEllipsoid().getAxisUnit());
			y = y - projectionParams.getFalseNorthing().getValue(projectionParams.getEllipsoid().getAxisUnit());

			// Undoes the negation applied in fromLongLat before converting to polar form.
			x = -x;
			y = -y;

			/* Convert from cartesian coordinates to polar coordinates -- section 4.5/
			   equation 4.7 */

/* Equations 4.7 end up using r' instead of r. To avoid conflict with r='r0'
   they are labelled rprime. Differences from 4.2 are made clear as well */
			double rprime = Math.sqrt((x * x) + (y * y));
			// The arguments are (x, y), not (y, x), to match theta measured the way fromLongLat
			// builds x = -r sin(theta), y = -r cos(theta).
			double theta = Math.atan2(x, y);

/* Equations 4.8 as well use D' instead of D */
			double Dprime = theta / m_n;

/* compute the new S' (Sprime) - see equations 4.9 */
			double temp = Math.pow(m_r0 / rprime, 1.0 / m_n) * Math.tan((Math.PI / 4.0) + (m_phi1 / 2.0));
			double Sprime = 2 * (Math.atan(temp) - (Math.PI / 4.0));

			/* Compute U and V main equations from 4.1. (Primes are added to denote them as being on the sphere) */
			double Uprime = Math.asin(MathUtil.clip(
					(cosalphac * Math.sin(Sprime)) -
					(sinalphac * Math.cos(Sprime) * Math.cos(Dprime)), -1.0, 1.0));
			double Vprime = Math.asin(MathUtil.clip((Math.cos(Sprime) * Math.sin(Dprime)) / Math.cos(Uprime), -1.0, 1.0));

			y = Uprime;
			x = Vprime;

			/* Compute Longitude and latitude on the ellipsoid (in output
			* x is longitude and y is latitude). */
			x = KrovakSphereToEllipseX(x);
			y = KrovakSphereToEllipseY(y);

			_destination.setXY(
				CoordSysUtilities.convertClip(x, AngularUnit.RADIAN, AngularUnit.DEGREE, -360, 360) - AngularUnit.convert(
					projectionParams.getPrimeMeridian().getLongitude(),
					projectionParams.getPrimeMeridian().getAngularUnit(),
					AngularUnit.DEGREE),
				CoordSysUtilities.convertClip(y, AngularUnit.RADIAN, AngularUnit.DEGREE, -90, 90)
			);
			
			return _destination;
		}

		/**
		 * Convert X (lambda) from ellipsoid to sphere. Assumes the longitude value
		 * passed in is in radians.
		 */
		private double KrovakEllipsToSphereX(double x) {
			// Sphere longitude is measured from the central meridian with the sign reversed,
			// scaled by B: B(lambdac - lambda).
			double xpr = m_B * (m_lambdac - x);

			return xpr;
		}

		/**
		 * Converts Y (phi) from ellipsoid to sphere. Assumes latitude value passed
		 * in is in radians.
		 */
		private double KrovakEllipsToSphereY(double y) /* phi */
		{
			/* eq 3.5 */
			double esinphi = getProjectionParams().getEllipsoid().getEccentricity() * Math.sin(y);

			/* eq 3.4 */
			double temp1 = Math.tan((y / 2.0) + (Math.PI / 4.0));
			double temp2 = Math.pow((1.0 - esinphi) / (1.0 + esinphi), getProjectionParams().getEllipsoid().getEccentricity() / 2.0);

			/* eq 3.6 */
			double temp3 = m_t0 * Math.pow(temp1 * temp2, m_B);
			double U = (2.0 * Math.atan(temp3)) - (Math.PI / 2.0);

			return U;
		}

		/**
		 * Converts X (lambda) from sphere to Ellipsoid. Assumes the value
		 * passed in is in radians.
		 */
		private double KrovakSphereToEllipseX(double x) {
			return m_lambdac - (x / m_B);
		}

		/**
		 * Converts Y (phi) from sphere to ellipsoid
		 */
		private double KrovakSphereToEllipseY(double y) {
			double diff = 1; /* initial difference to start */
			double itval = y; /* initial value to test */
			double itprev = y; /* previous iteration */
			int counter = 1;

			// Runs the iteration at most 30 times; if it has not converged by then, the last
			// estimate is returned without any signal.
			while ((diff > DBLS_EPSILON) && (counter <= DBLS_MAX_ITERATION)) {
				// Fixed-point step: each pass recomputes the ellipsoid latitude from the previous
				// estimate; the sphere latitude y stays fixed as the target.
				itval = KrovakNextIteration(itprev, y);
				diff = Math.abs(itval - itprev);
				itprev = itval;
				counter++;
			}

			return itval;
		}

		/**
		 * Used for iterative addition of Y
		 */
		private double KrovakNextIteration(double phicur, double phi) {
			/* Compute trig values needed for formulae */
			double sinphicur = Math.sin(phicur);

			/* Compute equation */
			double temp1 = Math.pow((Math.tan((phi / 2.0) + (Math.PI / 4.0))), 1 / m_B);
			double temp2 = Math.pow(m_t0, 1 / m_B);
			double temp3 = Math.pow(
				(1.0 + (getProjectionParams().getEllipsoid().getEccentricity() * sinphicur)) / (1.0 - (getProjectionParams().getEllipsoid().getEccentricity() * sinphicur)),
				getProjectionParams().getEllipsoid().getEccentricity() / 2.0);
			double PhiReturn = (2.0 * Math.atan((temp1 * temp3) / temp2)) - (Math.PI / 2.0);

			return PhiReturn;
		}
	}
}
