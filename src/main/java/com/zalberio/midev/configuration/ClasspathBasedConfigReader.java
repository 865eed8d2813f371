package com.zalberio.midev.configuration;

import com.zalberio.midev.logging.Logger;

import java.io.InputStream;

/**
 * Uses the classpath to locate the configuration file as an resource.
 */
public final class ClasspathBasedConfigReader implements IConfigurationReader
{
    /**
     * Returns the logger.
     * @return An instance of {@code Logger}, never a {@code null} reference.
     */
    public Logger getLog()
    {
        return m_log;
    }

    /**
     * Creates an instance of {@code ClasspathBasedConfigReader}.
     * @param configFile A non-null, non-empty reference to a value containing the name of the configuration file to
     * be used.
     */
    public ClasspathBasedConfigReader(final String configFile)
    {
        m_configFile = configFile;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public InputStream openInputStream()
    {
        // The resource is looked up through the calling thread's context class loader, so the name
        // is resolved against whatever loader that thread carries, not this class's own loader.
        InputStream inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(m_configFile);
        // A missing resource yields null rather than an exception; it is turned into a
        // ConfigurationRuntimeException so callers never receive null.
        if(inputStream == null)
        {
            ConfigurationRuntimeException cre = new ConfigurationRuntimeException(ConfigMessageKey.FILE_OPEN_ERROR, m_configFile);
            m_log.error(cre.getMessage());
            throw cre;
        }
        return inputStream;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getConfigFile()
    {
        return m_configFile;
    }

    /**
     * A non-null, non-empty reference to a value containing the path to the configuration file.
     */
    private final String m_configFile;

    /**
     * The logging utility.
     */
    private static Logger m_log = Logger.getInstance(ClasspathBasedConfigReader.class);
}
