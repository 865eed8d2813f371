/*
 * Implements the spherical cylindrical equal-area projection about a chosen standard parallel,
 * using the semi-major axis as the sphere radius. The constructor reduces the parameters to two
 * scale factors and the central meridian. The forward method scales the longitude difference
 * linearly and the sine of latitude by the second factor, and the inverse undoes both. The factory
 * lists a single "mapinfo" code and gives it to every projection it builds.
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

public class CylindricalEqualAreaFactory implements IProjectionFactory {
	/*
	 * Fields
	 */
	private static final ProjectionParamType[] PARAM_INFO = { 
			ProjectionParamType.ORIGIN_LONGITUDE,
			ProjectionParamType.STANDARD_PARALLEL_1 };
	
	private static final Set<Code> CODE_SET;
	static
	{
		Set<Code> result = new HashSet<Code>();

		result.add(new Code("mapinfo", "projection2"));
		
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
	public Projection createProjection(ProjectionParams projectionParams)
	{	
		return new CylindricalEqualArea(new CodeSet(getSupportedCodes()), projectionParams);
	}
	
	private static class CylindricalEqualArea extends Projection implements Serializable {
		private double	m_lambda0;
		/**
		 * m_MultX = R·cosφs and m_MultY = R/cosφs; their product is R², which keeps areas true.
		 * For example, φs = 60° gives R/2 and 2R.
		 */
		private double	m_MultX;
		private double	m_MultY;

		public CylindricalEqualArea(CodeSet codeSet, ProjectionParams projectionParams)	{
			super("Cylindrical Equal-Area", codeSet, projectionParams);
			
			calcInternals();
		}

		private void calcInternals()	{
			ProjectionParams projectionParams = getProjectionParams();
			
			double phis = CoordSysUtilities.convertClip(projectionParams.getStandardParallel1(), AngularUnit.RADIAN, -90.0, 90.0);
			double cosphis = Math.cos(phis);
			// A standard parallel at a pole makes the cosine 0; 1 is used instead, which behaves
			// like an equator parallel and avoids dividing by zero.
			if (cosphis == 0) {
				cosphis = 1;
			}

			double r = projectionParams.getEllipsoid().getSemiMajorAxis();
			m_MultX = r * cosphis;
			m_MultY = r / cosphis;
			
			m_lambda0 = CoordSysUtilities.convertClip(projectionParams.getOriginLongitude(), AngularUnit.RADIAN, -360.0, 360.0);
		}

		@Override
		public DirectPosition fromLongLat(DirectPosition source, DirectPosition destination)	{
			ProjectionParams projectionParams = getProjectionParams();
			
			double x = CoordSysUtilities.convertClip(source.getX(), AngularUnit.DEGREE, AngularUnit.RADIAN, -360.0, 360.0);
			double y = CoordSysUtilities.convertClip(source.getY(), AngularUnit.DEGREE, AngularUnit.RADIAN, -90.0, 90.0);
			
			x = (x - m_lambda0) * m_MultX;
			// Northing is the sine of latitude scaled, so the poles land at ±m_MultY.
			y = Math.sin(y) * m_MultY;
			
			destination.setXY(
					LinearUnit.convert(x, projectionParams.getEllipsoid().getAxisUnit(), projectionParams.getLinearUnit()),
					LinearUnit.convert(y, projectionParams.getEllipsoid().getAxisUnit(), projectionParams.getLinearUnit()));

			return destination;
		}

		@Override
		public DirectPosition toLongLat(DirectPosition source, DirectPosition destination)	{
			ProjectionParams projectionParams = getProjectionParams();
			
			double x = LinearUnit.convert(source.getX(), projectionParams.getLinearUnit(), projectionParams.getEllipsoid().getAxisUnit());
			double y = LinearUnit.convert(source.getY(), projectionParams.getLinearUnit(), projectionParams.getEllipsoid().getAxisUnit());
			
			// Longitude is recovered by the linear inverse; no wrap into ±pi is applied here.
			x = x / m_MultX + m_lambda0;
			
			// Clip in case y is outside reasonable bounds
			double temp = y / m_MultY;
			temp = MathUtil.clip(temp, -1.0, 1.0);
			// After the clamp, northings beyond ±m_MultY map to the poles instead of making asin
			// return NaN.
			y = Math.asin(temp);

			destination.setXY(
					CoordSysUtilities.convertClip(x, AngularUnit.RADIAN, AngularUnit.DEGREE, -360.0, 360.0),
					CoordSysUtilities.convertClip(y, AngularUnit.RADIAN, AngularUnit.DEGREE, -90.0, 90.0));
			
			return destination;
		}
	}
}
