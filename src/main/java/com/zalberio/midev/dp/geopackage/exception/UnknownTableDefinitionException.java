/*
 * Signals a table definition the provider does not recognize, forwarding caller arguments to the
 * message for its fixed key.
 */
package com.zalberio.midev.dp.geopackage.exception;

public final class UnknownTableDefinitionException extends GeoPackageDataAccessException
{
	private static final String UNKNOWN_TABLE_DEFINITION = "GeoPackageEx_UnknownTableDefinition";

    public UnknownTableDefinitionException(Object... msgArgs)
    {
        super(UNKNOWN_TABLE_DEFINITION, msgArgs);
    }

}
