/*
 * Signals an unsupported geometry, using a default message key unless the caller supplies its own.
 */
package com.zalberio.midev.dp.geopackage.exception;

public final class UnsupportedGeometryException extends GeoPackageDataAccessException
{
	private static final String UNSUPPORTED_GEOMETRY = "GeoPackageEx_UnsupportedGeometry";

    public UnsupportedGeometryException(Object... msgArgs)
    {
        this(UNSUPPORTED_GEOMETRY, msgArgs);
    }

    /**
     * Java picks this more specific constructor for any call whose first argument is a String, so
     * that string becomes the key.
     */
    public UnsupportedGeometryException(String messageKey, Object... msgArgs)
    {
        super(messageKey, msgArgs);
    }

 }
