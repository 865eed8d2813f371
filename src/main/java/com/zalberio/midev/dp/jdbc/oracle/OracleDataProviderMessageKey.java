package com.zalberio.midev.dp.jdbc.oracle;

/**
 * Message keys for the Oracle Data Provider.
 *
 */
public final class OracleDataProviderMessageKey
{
    /**
     * Resource key resolved through CoordinatesOutOfBoundsException's bundle chain; renaming it
     * needs the same change in the bundles.
     */
    public static final String COORDINATES_OUT_OF_BOUNDS = "OraEx_CoordinatesOutOfBounds";

    private OracleDataProviderMessageKey()
    {
    }
}
