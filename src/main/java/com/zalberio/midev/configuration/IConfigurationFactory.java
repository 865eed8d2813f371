package com.zalberio.midev.configuration;

/**
 * 
 * Creates a (typically) Java Bean representing the application/service. 
 */
public interface IConfigurationFactory<T>
{
    /**
     * Creates a specific instance of the configuration object from the content provided by {@code resource}.
     */
    T create(IConfigurationReader resource);
}
