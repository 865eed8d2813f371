package com.zalberio.midev.configuration;

import java.io.InputStream;

/**
 * Every call to openInputStream should give a fresh stream from the start of the configuration;
 * the caller closes it.
 */
public interface IConfigurationReader {
    
    /**
     * Returns a stream to the desired configuration.
     * @return An instance of {@code InputStream}, never a {@code null} reference.
     * @throws ConfigurationRuntimeException When an stream cannot be created.
     */
	InputStream openInputStream();

        /**
     * Gets the configuration file name.
     * @return An instance of {@code String} containing the name of the file, or {@code null} when the
     * configuration does not come from a file.
     */
	String getConfigFile();
}
