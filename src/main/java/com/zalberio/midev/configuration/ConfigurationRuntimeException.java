package com.zalberio.midev.configuration;

import com.zalberio.midev.util.MapInfoRuntimeException;
import com.zalberio.midev.util.ResourceBundleChain;
import com.zalberio.midev.util.ResourceBundleChainFactory;

/**
 * A runtime exception related to configuration.
 */
public final class ConfigurationRuntimeException extends MapInfoRuntimeException
{
    /**
     * The message key is resolved through CONFIG_RBC, not taken as literal text.
     */
    public ConfigurationRuntimeException(String messageKey)
    {
        super(messageKey);
    }
    
    public ConfigurationRuntimeException(String messageKey, Throwable cause)
    {
        super(messageKey, cause);
    }
    
    public ConfigurationRuntimeException(String messageKey, Object... msgArgs)
    {
        super(messageKey, msgArgs);
    }
    
    public ConfigurationRuntimeException(String messageKey, Throwable cause, Object... msgArgs)
    {
        super(messageKey,cause, msgArgs);
    }
    
    @Override
    protected ResourceBundleChain getResourceBundleChain()
    {
        // Messages are looked up first in the configuration bundle and then in the common bundle,
        // in the order given below.
        return CONFIG_RBC;
    }
    
    /**
     * The {@code ResourceBundleChain} instance used to retreive exception messages from a resource bundle.  This value is populated
     * when this class is loaded by the JVM.
     */
    static final ResourceBundleChain CONFIG_RBC = ResourceBundleChainFactory.getResourceBundleChain("com.zalberio.midev.configuration.Configuration",
            "com.zalberio.midev.util.Common");    
    
}
