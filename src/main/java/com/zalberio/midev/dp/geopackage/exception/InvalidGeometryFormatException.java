/*
 * Signals a geometry with an invalid format, forwarding any caller arguments to the message for
 * its fixed key.
 */
package com.zalberio.midev.dp.geopackage.exception;

public final class InvalidGeometryFormatException extends GeoPackageDataAccessException
{
	private static final String INVALID_GEOMETRY_FORMAT = "GeoPackageEx_InvalidGeometryFormat";

    public InvalidGeometryFormatException(Object... msgArgs)
    {
        super(INVALID_GEOMETRY_FORMAT, msgArgs);
    }

}
