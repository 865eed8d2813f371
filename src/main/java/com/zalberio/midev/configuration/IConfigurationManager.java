package com.zalberio.midev.configuration;

/**
 * Implementations decide whether reload has any effect; SimpleConfigurationManager ignores it.
 */
public interface IConfigurationManager<T> {
    /**
     * Reloads the configuration.
     * 
     * It is left to the callee to provide implementation-specific behavior regarding where the configuration file is located and what set it contains.
     */
    void reload();
    
    /**
     * Gets the current configuration.
     * @return An instance of {@code T}, may optionally be a {@code null} reference.
     */
    T getConfig();
}
