/*
 * Converts longitude and latitude in degrees from one geodetic datum to another. When the two
 * datums differ in rotation or scale, it uses a seven-parameter Bursa-Wolfe similarity on
 * Earth-centred coordinates; otherwise it uses Molodensky formulas. The factory accepts any pair
 * of datum operations and builds the inner transform. The transform's constructor precomputes
 * every ellipsoid, shift, rotation and scale difference, so each transform call only reads final
 * fields. The source prime meridian is added before the math and the destination one is subtracted
 * after it.
 */
package com.zalberio.midev.coordsys.transform;

import com.zalberio.midev.coordsys.Ellipsoid;
import com.zalberio.midev.coordsys.GeodeticDatumOperation;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.unit.AngularUnit;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.util.MathUtil;

/**
 * The factory for creating instances of the Bursa-Wolfe, Molodensky geographic transform.
 */
public class BursaWolfe_MolodenskyTransformFactory implements IGeographicTransformFactory
{
	private static class BursaWolfe_MolodenskyTransform implements IGeographicTransform
	{
		private final GeodeticDatumOperation m_srcGCS;
		private final GeodeticDatumOperation m_destGCS;
		
		private final double m_srcPrimeMeridian;
		private final double m_destPrimeMeridian;
		
		/**
		 * Source semi-major axis in meters and source eccentricity squared; m_da and m_df are
		 * destination minus source, as the Molodensky terms expect.
		 */
		private final double m_a;
		private final double m_e2;
		private final double m_da;
		private final double m_df;
		private final double m_u;
		private final double m_v;
		private final double m_w;
		private final double m_m;
		private final boolean m_bThreeParms;
		
		// BWT-specific
		private final double m_a_dest;
		private final double m_e2_dest;
		private final double m_f;
		private final double m_dx;
		private final double m_dy;
		private final double m_dz;
		private final double m_rx;
		private final double m_ry;
		private final double m_rz;

		private BursaWolfe_MolodenskyTransform(GeodeticDatumOperation srcDatum, GeodeticDatumOperation destDatum)
		{
			m_srcGCS = srcDatum;
			m_destGCS = destDatum;
			
			m_srcPrimeMeridian = AngularUnit.convert(
				srcDatum.getGeodeticDatum().getPrimeMeridian().getLongitude(),
				srcDatum.getGeodeticDatum().getPrimeMeridian().getAngularUnit(),
				AngularUnit.DEGREE);
			m_destPrimeMeridian = AngularUnit.convert(
				destDatum.getGeodeticDatum().getPrimeMeridian().getLongitude(),
				destDatum.getGeodeticDatum().getPrimeMeridian().getAngularUnit(),
				AngularUnit.DEGREE);
			
			Ellipsoid srcEllipsoid = srcDatum.getGeodeticDatum().getEllipsoid();
			Ellipsoid destEllipsoid = destDatum.getGeodeticDatum().getEllipsoid();
			
			m_a = LinearUnit.convert(
				srcEllipsoid.getSemiMajorAxis(),
				srcEllipsoid.getAxisUnit(),
				LinearUnit.METER);
			m_e2 = srcEllipsoid.getEccentricitySquared();
			m_da = LinearUnit.convert(
				destEllipsoid.getSemiMajorAxis(),
				destEllipsoid.getAxisUnit(),
				LinearUnit.METER) - m_a;
			m_df = destEllipsoid.getFlattening() - srcEllipsoid.getFlattening();
			// Shifts are source minus destination, so two operations relative to a common datum
			// combine into one direct shift.
			m_u = srcDatum.getShiftX() - destDatum.getShiftX();
			m_v = srcDatum.getShiftY() - destDatum.getShiftY();
			m_w = srcDatum.getShiftZ() - destDatum.getShiftZ();
			// Scale adjust is in parts per million: a difference of 4.5 becomes 4.5e-6.
			m_m = (srcDatum.getScaleAdjust() - destDatum.getScaleAdjust()) * 1.0e-6;
			
			// BWT-specific
			m_a_dest = LinearUnit.convert(
				destEllipsoid.getSemiMajorAxis(),
				destEllipsoid.getAxisUnit(),
				LinearUnit.METER);
			m_e2_dest = destEllipsoid.getEccentricitySquared();
			m_f = srcEllipsoid.getFlattening();
			// Same values as m_u, m_v and m_w, kept separately for the Bursa-Wolfe path.
			m_dx = srcDatum.getShiftX() - destDatum.getShiftX();
			m_dy = srcDatum.getShiftY() - destDatum.getShiftY();
			m_dz = srcDatum.getShiftZ() - destDatum.getShiftZ();
			// Rotation differences arrive in arc-seconds and are stored in radians: 1 second is
			// about 4.848e-6 rad.
			m_rx = AngularUnit.convert(
				srcDatum.getRotateX() - destDatum.getRotateX(),
				AngularUnit.SECOND,
				AngularUnit.RADIAN);
			m_ry = AngularUnit.convert(
				srcDatum.getRotateY() - destDatum.getRotateY(),
				AngularUnit.SECOND,
				AngularUnit.RADIAN);
			m_rz = AngularUnit.convert(
				srcDatum.getRotateZ() - destDatum.getRotateZ(),
				AngularUnit.SECOND,
				AngularUnit.RADIAN);
			
			// Exact zeros in all four values select the Molodensky path; any nonzero rotation or
			// scale selects Bursa-Wolfe.
			m_bThreeParms = (m_rx == 0.0) && (m_ry == 0.0) && (m_rz == 0.0) && (m_m == 0.0);
		}

		@Override
		public GeodeticDatumOperation getSource()
		{
			return m_srcGCS;
		}

		@Override
		public GeodeticDatumOperation getDestination()
		{
			return m_destGCS;
		}

		@Override
		public boolean transform(DirectPosition source, DirectPosition destination)
		{
			double x = source.getX();
			double y = source.getY();
			// Adding the source prime meridian makes lambda a Greenwich longitude for the
			// trigonometry.
			double lambda = Math.toRadians(x + m_srcPrimeMeridian); 
			// Latitude is clipped to the valid range before the trigonometry. At plus or minus 90
			// degrees cos(phi) is zero, and the Molodensky dL term would divide by zero, so the
			// Molodensky path skips such input.
			double phi = Math.toRadians(MathUtil.clip(y, -90., 90.));
			double sinPhi = Math.sin(phi);
			double cosPhi = Math.cos(phi);
			double sinLambda = Math.sin(lambda);
			double cosLambda = Math.cos(lambda);

			if (!m_bThreeParms) //use BWT for 7-parm
			{
				// Keep longitudes near the antimeridian on the same side as the input.
				boolean bAdd360 = false;
				boolean bSubtract360 = false;
				// The wrap flags are set only for in-range input: x = 179.5 sets bAdd360, and x =
				// -179.5 sets bSubtract360.
				if (x <= -360. || x >= 360. || y <= -90. || y >= 90.) //doesn't matter which lat/lon is bad
				{
					// Out-of-range input is clipped to valid values.
					x = MathUtil.clip(x, -360., 360.);
					y = MathUtil.clip(y, -90., 90.);
				}
				else { if (x >= 179.)
						bAdd360 = true;
					   else {	if (x <= -179.)
									bSubtract360 = true; 
						} 
				}

				//Rn = "Radius of curvatature in the prime vertical". 
				//Rn = a/sqrt(1- e*e * sinP^2))

				//get ECEF
				double nu = m_a / Math.sqrt(1 - m_e2 * sinPhi * sinPhi);
				// With zero height, any input height is ignored and the output lies on the
				// destination ellipsoid.
				double h = 0.;		//assume zero ellipsoid height
				x = (nu + h) * cosPhi * cosLambda;	//ECEF_x
				y = (nu + h) * cosPhi * sinLambda;	//ECEF_y
				double z = ((1 - m_e2) * nu + h) * sinPhi;	//ECEF_z

				//BWT

				double x1 = x + m_dx + m_m * x + m_rz * y - m_ry * z;
				double y1 = y + m_dy + m_m * y - m_rz * x + m_rx * z;
				double z1 = z + m_dz + m_m * z + m_ry * x - m_rx * y;

				//calc destination lat-lon from x1,y1,z1
				double phiDest = phi;
				// Latitude is found by fixed-point iteration from the source latitude, recomputing
				// nu at each estimate; it stops when the change is under 1e-9 rad or after 10
				// passes.
				for (int i = 0; i < 10; i++)
				{
					sinPhi = Math.sin(phiDest);
					double nuDest = m_a_dest / Math.sqrt(1 - m_e2_dest * sinPhi * sinPhi);
					double phiTemp = Math.atan2(z1 + m_e2_dest * nuDest * sinPhi, Math.sqrt(x1 * x1 + y1 * y1));
					if (Math.abs(phiDest - phiTemp) < 1.0e-9)
					{
						phiDest = phiTemp;
						break;
					}
					phiDest = phiTemp;
				}
				double lambdaDest = Math.atan2(y1, x1);
			
				x = Math.toDegrees(lambdaDest) - m_destPrimeMeridian;
				y = Math.toDegrees(phiDest);
				// For example, 179.5 shifted to -179.9 becomes 180.1, so the result stays on the
				// input's side of the antimeridian.
				if ((x < 0) && bAdd360)
				{
					x = x + 360.;
				}
				if ((x > 0) && bSubtract360)
				{
					x = x - 360.;
				}
				x = MathUtil.clip(x, -360., 360.);
				y = MathUtil.clip(y, -90., 90.);
			}
			else
			{
				// Here out-of-range input is only clipped and receives no datum shift.
				if (x <= -360. || x >= 360. || y <= -90. || y >= 90.) //doesn't matter which lat/lon is bad
				{
					x = MathUtil.clip(x, -360., 360.);
					y = MathUtil.clip(y, -90., 90.);
				}
				else //do Molodensky
				{
					// b is the source semi-minor axis, Rn the prime-vertical radius and Rm the
					// meridian radius of curvature.
					double b = m_a * (1 - m_f);
					double temp = Math.sqrt(1 - m_e2 * sinPhi * sinPhi);
					double Rn = m_a / temp;
					double Rm = m_a * (1 - m_e2) / (temp * temp * temp);

					// Dividing metre terms by Rm, and by Rn·cosPhi for dL, gives dB and dL in
					// radians, which are added to phi and lambda.
					double dB =
						 (-m_u * sinPhi * cosLambda
						- m_v * sinPhi * sinLambda
						+ m_w * cosPhi
						+ m_da * (Rn * m_e2 * sinPhi * cosPhi) / m_a
						+ m_df * (Rm * m_a / b + Rn * b / m_a) * sinPhi * cosPhi)
						/ Rm;
					double dL =
						(-m_u * sinLambda
						+ m_v * cosLambda)
						/ (Rn * cosPhi);

					x = Math.toDegrees(lambda + dL);
					y = Math.toDegrees(phi + dB);
					x = MathUtil.clip(x, -360., 360.);
					y = MathUtil.clip(y, -90., 90.);
					x = x - m_destPrimeMeridian;
				}
			}

			destination.setXY(x, y);
			// Both paths end here, so this transform never reports failure.
			return true;
		}
	}
	
	/**
	 * Creates a new Bursa-Wolfe, Molodensky transform factory.
	 */
	public BursaWolfe_MolodenskyTransformFactory()
	{
		super();
	}

	@Override
	public void dispose()
	{
		//no-op
	}

	@Override
	public boolean isSuitable(GeodeticDatumOperation source, GeodeticDatumOperation destination)
	{
		// Accepting every pair means this factory ends any preference-list search it appears in.
		return true;
	}

	@Override
	public IGeographicTransform newInstance(GeodeticDatumOperation source, GeodeticDatumOperation destination)
	{
		// Each call builds a fresh transform that holds its own precomputed parameters.
		return
			new BursaWolfe_MolodenskyTransform(source, destination);
	}
}
