/*
 * Wraps an underlying failure, passed as the cause, under a fixed message key about the spatial
 * extension.
 */
package com.zalberio.midev.dp.geopackage.exception;

public final class GeoPackageSpatialExtensionException extends GeoPackageDataAccessException
{
	private static final String SPATIALITE_EXTENSION = "GeoPackageEx_SpatialiteExtension";

    public GeoPackageSpatialExtensionException(final Throwable cause)
    {
        super(SPATIALITE_EXTENSION, cause);
    }

 }
