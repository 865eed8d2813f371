package com.zalberio.midev.configuration;

import com.zalberio.midev.logging.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Used to read a configuration file from an InputStream.
 */
public final class InputStreamConfigReader implements IConfigurationReader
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
     * Constructor used when a byte array is provided.
     */
    public InputStreamConfigReader(final byte[] data)
    {
        // The array is kept as given, not copied, so later changes to it show in every stream
        // opened afterwards.
        m_data = data;
    }

    /**
     * Constructor used when an InputStream is provided.
     */
    public InputStreamConfigReader(final InputStream iStream)
    {
        // The whole stream is read into memory at once, so openInputStream can be called
        // repeatedly. The given stream is not closed here.
        try
        {
            m_data = IOUtils.toByteArray(iStream);
        }
        catch(IOException ex){
            ConfigurationRuntimeException cre = new ConfigurationRuntimeException(ConfigMessageKey.INPUTSTREAM_READ_ERROR, ex, ex.getMessage());
            m_log.error(cre.getMessage());
            throw cre;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public InputStream openInputStream()
    {
        // Reaching the error branch needs a null array from the byte-array constructor; the stream
        // constructor always stores an array or throws.
        if(m_data != null)
        {
            return new ByteArrayInputStream(m_data);
        } else 
        {
            ConfigurationRuntimeException cre = new ConfigurationRuntimeException(ConfigMessageKey.INPUTSTREAM_NULL, "");
            m_log.error(cre.getMessage());
            throw cre;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getConfigFile()
    {
        // Returns null because this configuration does not come from a file, as the interface
        // allows.
        return null;
    }

    /**
     * A byte array representing the configuration.
     */
    private byte[] m_data;

    private static Logger m_log = Logger.getInstance(InputStreamConfigReader.class);
}
