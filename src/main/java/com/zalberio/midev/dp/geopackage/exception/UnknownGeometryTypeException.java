/*
 * Signals a geometry type that was not recognized, passing any caller arguments into the message.
 */
package com.zalberio.midev.dp.geopackage.exception;

public final class UnknownGeometryTypeException extends GeoPackageDataAccessException
{
	private static final String UNKNOWN_GEOMETRY = "GeoPackageEx_UnknownGeometry";

    public UnknownGeometryTypeException(Object... msgArgs)
    {
        super(UNKNOWN_GEOMETRY, msgArgs);
    }

 }
