/*
 * Builds Azimuthal Equidistant projections on a sphere whose radius is the ellipsoid's semi-major
 * axis, converting longitude/latitude in degrees to planar x/y in the parameters' linear unit and
 * back. The factory lists two "mapinfo" codes. It tags each projection with the polar code when
 * the origin latitude is exactly +90 or -90 and with the oblique code otherwise; both codes build
 * the same nested class. That class works out the origin trigonometry, the polar flag, the range
 * radius and a latitude band once in its constructor, and both conversion methods read only that
 * state and the parameters.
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

public class AzimuthalEquidistantFactory implements IProjectionFactory {
	/*
	 * Fields
	 */
	private static final ProjectionParamType[] PARAM_INFO = {
			    ProjectionParamType.ORIGIN_LONGITUDE,
			    ProjectionParamType.ORIGIN_LATITUDE,
			    ProjectionParamType.RANGE};

	private static final Set<Code> CODE_SET;
	static
	{
		Set<Code> result = new HashSet<Code>();

		result.add(new Code("mapinfo", "projection5"));
		result.add(new Code("mapinfo", "projection28"));
		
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
		double originLatitude = projectionParams.getOriginLatitude().getValue(AngularUnit.DEGREE);
		
		CodeSet codeSet;
		// The comparison is exact, so an origin of 89.9999 degrees still gets the oblique code;
		// the projection repeats the same test after clipping to choose its formulas.
		if (originLatitude == 90.0 || originLatitude == -90.0)
		{
			// Azimuthal Equidistant Polar
			codeSet = new CodeSet("mapinfo", "projection5");
		}
		else
		{
			// Azimuthal Equidistant (oblique aspect)
			codeSet = new CodeSet("mapinfo", "projection28");
		}
		
		return new AzimuthalEquidistant(codeSet, projectionParams);
	}
	
	private static class AzimuthalEquidistant extends Projection implements Serializable {
		private double	m_phi1;
		private double	m_sinphi1;
		private double	m_cosphi1;
		private double	m_R;
		private double	m_lambda0;
		/**
		 * Planar cutoff radius in axis units, R times the range in radians; for example, R =
		 * 6378137 with a 90 degree range gives about 10,018,754.
		 */
		private double	m_radius;
		/**
		 * m_MinY and m_MaxY bound the latitudes, in radians, that the range reaches from the
		 * origin latitude, clamped at the poles; toLongLat clamps its result into this band.
		 */
		private double	m_MinY;
		private double	m_MaxY;
		/**
		 * 1 for the north-polar aspect, -1 for the south-polar aspect and 0 for oblique; it
		 * selects the formula branch in both directions.
		 */
		private int		m_polar;
		
		public AzimuthalEquidistant(CodeSet codeSet, ProjectionParams projectionParams)	{
			super("Azimuthal Equidistant", codeSet, projectionParams);
			
			calcInternals();
		}
		
		private void calcInternals()	{
			ProjectionParams projectionParams = getProjectionParams();
			
			m_lambda0 = CoordSysUtilities.convertClip(projectionParams.getOriginLongitude(), AngularUnit.RADIAN, -360.0, 360.0);
			
			m_phi1 = MathUtil.clip(projectionParams.getOriginLatitude().getValue(AngularUnit.DEGREE), -90.0, 90.0);
			// The test runs on the clipped degree value before the conversion to radians, because
			// comparing a converted pi/2 exactly would be fragile.
			m_polar = (m_phi1 == 90.0) ? 1 : ((m_phi1 == -90.0) ? -1 : 0);
			m_phi1 = Math.toRadians(m_phi1);
			m_sinphi1 = Math.sin(m_phi1);
			m_cosphi1 = Math.cos(m_phi1);
			
			m_R = projectionParams.getEllipsoid().getSemiMajorAxis();
			// The clamped range sets both the planar cutoff radius and the latitude band below.
			double range = CoordSysUtilities.convertClip(projectionParams.getRange(), AngularUnit.RADIAN, 1.0, 180.0);
			m_radius = m_R * range;
			
			m_MinY = MathUtil.clip(m_phi1 - range, -Math.PI/2, Math.PI/2);
			m_MaxY = MathUtil.clip(m_phi1 + range, -Math.PI/2, Math.PI/2);
		}

		@Override
		public DirectPosition fromLongLat(DirectPosition source, DirectPosition destination) {
			ProjectionParams projectionParams = getProjectionParams();
			
			double temp, k_prime, c;
			double x = CoordSysUtilities.convertClip(source.getX(), AngularUnit.DEGREE, AngularUnit.RADIAN, -360.0, 360.0);
			double y = CoordSysUtilities.convertClip(source.getY(), AngularUnit.DEGREE, AngularUnit.RADIAN, -90.0, 90.0);
			double lambdadiff = x - m_lambda0;
			
			if (1 == m_polar) {
				// North-polar: the distance from the pole is R times the colatitude, and y is
				// negated so that the meridian lambda0 runs toward negative y.
				temp = m_R * (Math.PI / 2 - y);
				x = temp * Math.sin(lambdadiff);
				y = -temp * Math.cos(lambdadiff);
			}
			else if (-1 == m_polar) {
				// South-polar: the distance is R times (pi/2 + latitude), and the sign of y is not
				// flipped.
				temp = m_R * (Math.PI / 2 + y);
				x = temp * Math.sin(lambdadiff);
				y = temp * Math.cos(lambdadiff);
			}
			else	{
				double cosphi = Math.cos(y);
				double sinphi = Math.sin(y);
				double coslambdadiff = Math.cos(lambdadiff);
			
				// c is the angular distance from the centre; at the centre itself c is 0 and
				// c/sin(c) tends to 1, so that limit is used directly.
				c = Math.acos(MathUtil.clip(m_sinphi1 * sinphi + m_cosphi1 * cosphi * coslambdadiff, -1.0, 1.0));
				k_prime = (c == 0.0) ? 1.0 : c / Math.sin(c);
				temp = m_R * k_prime;
				x = temp * cosphi * Math.sin(lambdadiff);
				y = temp * (m_cosphi1 * sinphi - m_sinphi1 * cosphi * coslambdadiff);
			}
			
			temp = Math.sqrt(x * x + y * y);
			// A point beyond the range circle is pulled back onto it along its own direction; for
			// example, a point at twice the radius is scaled by 0.5.
			if (temp > m_radius) {
				temp = m_radius / temp;
				x *= temp;
				y *= temp;
			}
			
			destination.setXY(LinearUnit.convert(x, projectionParams.getEllipsoid().getAxisUnit(), projectionParams.getLinearUnit()),	LinearUnit.convert(y, projectionParams.getEllipsoid().getAxisUnit(), projectionParams.getLinearUnit()));
			
			return destination;
		}

		@Override
		public DirectPosition toLongLat(DirectPosition source, DirectPosition destination) {
			ProjectionParams projectionParams = getProjectionParams();

			double c, cosc, sinc;
			double x = LinearUnit.convert(source.getX(), projectionParams.getLinearUnit(), projectionParams.getEllipsoid().getAxisUnit());
			double y = LinearUnit.convert(source.getY(), projectionParams.getLinearUnit(), projectionParams.getEllipsoid().getAxisUnit());
			
			// Very large inputs are bounded first, so the squares in rho stay finite.
			x = MathUtil.clip(x, -1e9, 1e9);
			y = MathUtil.clip(y, -1e9, 1e9);
			
			double rho = Math.sqrt(x * x + y * y);
			// At rho == 0 the direction is undefined, so the centre maps straight back to the
			// origin.
			if (rho != 0)
			{
				c = rho / m_R;
				cosc = Math.cos(c);
				
				if (0 != m_polar) {
					// For the poles, c is the angular distance from the pole, so latitude =
					// asin(cos c times +/-1), which is 90 degrees minus c at the north pole; the
					// factor -m_polar undoes the forward sign of y.
					x = m_lambda0 + Math.atan2(x, -m_polar * y);
					y = Math.asin(MathUtil.clip(cosc * m_sinphi1, -1.0, 1.0));
				}
				else {
					sinc = Math.sin(c);
					x = m_lambda0 + Math.atan2(x * sinc, rho * m_cosphi1 * cosc - y * m_sinphi1 * sinc);
					y = Math.asin(MathUtil.clip(cosc * m_sinphi1 + y * sinc * m_cosphi1 / rho, -1.0, 1.0));
				}
				
				y = MathUtil.clip(y, m_MinY, m_MaxY);
			}
			else {
				x = m_lambda0;
				y = m_phi1;
			}
			
			// x could be just past +/-Pi, and now needs to be brought within the range [-pi, pi]
			if (x > Math.PI) {
				x -= 2 * Math.PI;
			}
			if (x < -Math.PI) {
				x += 2 * Math.PI;
			}
			
			destination.setXY(
				CoordSysUtilities.convertClip(x, AngularUnit.RADIAN, AngularUnit.DEGREE, -360.0, 360.0),
				CoordSysUtilities.convertClip(y, AngularUnit.RADIAN, AngularUnit.DEGREE, -90.0, 90.0));
			
			return destination;
		}
	}
}
