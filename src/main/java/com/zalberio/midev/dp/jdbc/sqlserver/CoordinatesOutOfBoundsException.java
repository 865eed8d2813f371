package com.zalberio.midev.dp.jdbc.sqlserver;

import com.zalberio.midev.util.MapInfoRuntimeException;
import com.zalberio.midev.util.ResourceBundleChain;
import com.zalberio.midev.util.ResourceBundleChainFactory;

/**
 * Thrown unchecked, so callers need no throws clause; the message comes from a resource key
 * resolved through the bundle chain below.
 */
public final class CoordinatesOutOfBoundsException extends MapInfoRuntimeException
{
    // Resource Bundle Chain to obtain localized messages
    static final ResourceBundleChain RBC;
    static
    {
        // The provider's bundle is listed first, so its messages win over the common bundle for
        // the same key.
        RBC = ResourceBundleChainFactory.getResourceBundleChain("com.zalberio.midev.dp.jdbc.sqlserver.SQLServerDataProvider",
                                                                "com.zalberio.midev.util.Common");
    }

    public CoordinatesOutOfBoundsException()
    {
        // This is a resource key, not display text; it must exist in one of the bundles in the
        // chain or the lookup fails.
        super("SqlServerEx_CoordinatesOutOfBounds");
    }

    /**
     * Get the resource bundle chain for this exception. Subclasses should either return a static field or call
     * ResourceBundleChainFactory.getResourceBundleChain() every time.
     *
     * @return resource bundle chain associated with this exception
     */
    @Override
    protected ResourceBundleChain getResourceBundleChain()
    {
        return RBC;
    }
}
