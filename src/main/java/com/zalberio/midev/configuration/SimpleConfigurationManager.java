package com.zalberio.midev.configuration;

import com.zalberio.midev.util.ArgumentValidator;

/**
 * Provides a configuration manager holding a fixed configuration.
 *
 * @param <T> The type of the configuration.
 */
public final class SimpleConfigurationManager <T> implements IConfigurationManager<T> {
    public SimpleConfigurationManager(final T config)
    {
        // Rejects null, so getConfig never returns null for this manager.
        ArgumentValidator.assertNotNullReference("config", config);
        m_config = config;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void reload() {
        // The configuration is fixed, so there is nothing to reload.
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public T getConfig()
    {
        return m_config;
    }
    
    /**
     * The same instance is returned on every call, so any change made to it is seen by all
     * callers.
     */
    private final T m_config;
}
