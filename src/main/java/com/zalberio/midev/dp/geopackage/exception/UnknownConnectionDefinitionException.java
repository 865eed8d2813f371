/*
 * Signals a connection definition the provider does not recognize, forwarding caller arguments to
 * the message for its fixed key.
 */
package com.zalberio.midev.dp.geopackage.exception;

public final class UnknownConnectionDefinitionException extends GeoPackageDataAccessException
{
	private static final String UNKNOWN_CONNECTION_DEFINITION = "GeoPackageEx_UnknownConnectionDefinition";

    public UnknownConnectionDefinitionException(Object... msgArgs)
    {
        super(UNKNOWN_CONNECTION_DEFINITION, msgArgs);
    }

 }
