/*
 * Signals that the GeoPackage data provider could not write, passing any caller arguments into the
 * localized message.
 */
package com.zalberio.midev.dp.geopackage.exception;

public final class CannotWriteException extends GeoPackageDataAccessException
{
	private static final String CANNOT_WRITE = "GeoPackageEx_CannotWrite";

    public CannotWriteException(Object... msgArgs)
    {
        super(CANNOT_WRITE,  msgArgs);
    }
}
