/*
 * Builds the configuration lazily and caches it. The first getConfig call hands the reader to the
 * factory and stores the result. After reload clears the cache, the next getConfig builds it
 * again.
 */
package com.zalberio.midev.configuration;

public final class FileBasedConfigurationManager<T> implements IConfigurationManager<T> {
    public FileBasedConfigurationManager(final IConfigurationReader configurationReader, final IConfigurationFactory<T> configurationFactory)
    {
        m_configurationReader = configurationReader;
        m_configurationFactory = configurationFactory;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void reload() {
        // Nothing is read here; the reader is opened again only on the next getConfig.
        m_configuration = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public T getConfig()
    {
        // If the factory returns null, the cache stays empty and every later call asks the factory
        // again.
        if(m_configuration == null)
        {
            m_configuration = m_configurationFactory.create(m_configurationReader);
        }
        return m_configuration;
    }

    private final IConfigurationReader m_configurationReader;

    private final IConfigurationFactory<T> m_configurationFactory;

    /**
     * The service configuration content.
     */
    private T m_configuration;
}
