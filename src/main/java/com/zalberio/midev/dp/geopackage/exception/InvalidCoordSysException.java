/*
 * Signals an invalid coordinate system, passing any constructor arguments through as message
 * arguments.
 */
package com.zalberio.midev.dp.geopackage.exception;

public final class InvalidCoordSysException extends GeoPackageDataAccessException
{
	private static final String INVALID_COORDSYS = "GeoPackageEx_InvalidCoordSys";

    public InvalidCoordSysException(Object... msgArgs)
    {
        super(INVALID_COORDSYS, msgArgs);
    }
}
