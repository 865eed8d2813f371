/*
 * Signals an unsupported geometry version, forwarding any caller arguments as message arguments
 * for its fixed key.
 */
package com.zalberio.midev.dp.geopackage.exception;

public final class UnsupportedGeometryVersionException extends GeoPackageDataAccessException
{
	private static final String UNSUPPORTED_GEOMETRY_VERSION = "GeoPackageEx_UnsupportedGeometryVersion";

    public UnsupportedGeometryVersionException(Object... msgArgs)
    {
        super(UNSUPPORTED_GEOMETRY_VERSION, msgArgs);
    }

 }
