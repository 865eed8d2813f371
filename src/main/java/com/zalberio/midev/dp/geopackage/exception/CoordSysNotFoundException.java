/*
 * Signals a missing coordinate system, using a fixed message key with no message arguments.
 */
package com.zalberio.midev.dp.geopackage.exception;

public final class CoordSysNotFoundException extends GeoPackageDataAccessException
{
	private static final String MISSING_COORDSYS = "GeoPackageEx_MissingCoordSys";

	public CoordSysNotFoundException()
	{
		super(MISSING_COORDSYS);
	}

}
