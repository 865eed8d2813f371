/*
 * Signals a date-time string that could not be used, forwarding any arguments as message arguments
 * for its fixed key.
 */
package com.zalberio.midev.dp.geopackage.exception;

public final class InvalidDateTimeStringException extends GeoPackageDataAccessException
{

	private static final String INVALID_DATE_STRING = "GeoPackageEx_InvalidDateString";

    public InvalidDateTimeStringException(Object... msgArgs)
    {
        super(INVALID_DATE_STRING, msgArgs);
    }
 }
