/*
 * Serves as the base exception for the GeoPackage data provider. Each subclass passes a message
 * key, an optional cause and optional message arguments up to MapInfoRuntimeException. Keys are
 * resolved through a resource bundle chain built from the GeoPackage provider bundle and the name
 * of the parent class's chain.
 */
package com.zalberio.midev.dp.geopackage.exception;

import com.zalberio.midev.util.MapInfoRuntimeException;
import com.zalberio.midev.util.ResourceBundleChain;
import com.zalberio.midev.util.ResourceBundleChainFactory;

public class GeoPackageDataAccessException extends MapInfoRuntimeException
{
    /**
     * Built on first use and then reused by all instances of this class and its subclasses.
     */
    private static ResourceBundleChain resourceBundleChain = null;

    public GeoPackageDataAccessException(String messageKey)
    {
        super(messageKey);
    }

    public GeoPackageDataAccessException(String messageKey, Throwable cause)
    {
        super(messageKey, cause);
    }

    public GeoPackageDataAccessException(String messageKey, Object... msgArgs)
    {
        super(messageKey, msgArgs);
    }

    public GeoPackageDataAccessException(String messageKey, Throwable cause, Object... msgArgs)
    {
        super(messageKey, cause, msgArgs);
    }

    @Override
    protected ResourceBundleChain getResourceBundleChain()
    {
        if (resourceBundleChain == null)
		{
			final ResourceBundleChain parent = super.getResourceBundleChain();
			resourceBundleChain =
				ResourceBundleChainFactory.getResourceBundleChain(
					"com.zalberio.midev.dp.geopackage.exception.GeoPackageDataProvider",
					parent.getName());
		}
		return resourceBundleChain;
    }
}
