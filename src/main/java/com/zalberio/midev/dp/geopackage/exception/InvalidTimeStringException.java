/*
 * Signals an invalid time string, forwarding any caller arguments to the message for its fixed
 * key.
 */
package com.zalberio.midev.dp.geopackage.exception;

public final class InvalidTimeStringException extends GeoPackageDataAccessException
{
	private static final String INVALID_TIME_STRING = "GeoPackageEx_InvalidTimeString";

    public InvalidTimeStringException(Object... msgArgs)
    {
        super(INVALID_TIME_STRING, msgArgs);
    }

 }
