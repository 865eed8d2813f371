package com.zalberio.midev.configuration;

import com.zalberio.midev.logging.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Used to read a configuration file from an alternate location using {@code FileInputStream}.
 */
public final class FileBasedConfigReader implements IConfigurationReader
{
    /**
     * Creates an instance of {@code FileBasedConfigReader}.
     * @param configFile A non-null, non-empty reference to a value containing the path of the configuration file.
     */
    public FileBasedConfigReader(final String configFile)
    {
        m_configFile = configFile;
    }

    /**
     * Returns the logger.
     * @return An instance of {@code Logger}, never a {@code null} reference.
     */
    public Logger getLog()
    {
        return m_log;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public InputStream openInputStream()
    {
        // Only a missing or unopenable file is caught; the path is passed as the message argument
        // and the original exception is kept as the cause.
        try
        {
            return new FileInputStream(m_configFile);
        }
        catch(FileNotFoundException e) {
            ConfigurationRuntimeException cre = new ConfigurationRuntimeException(ConfigMessageKey.FILE_OPEN_ERROR, 
                                                                                      e, 
                                                                                      m_configFile);
            // The exception is logged here and then thrown, so a caller that logs it again records
            // it twice.
            m_log.error(cre.getMessage(), e);
            throw cre;
        }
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
    private static Logger m_log = Logger.getInstance(FileBasedConfigReader.class);
}
