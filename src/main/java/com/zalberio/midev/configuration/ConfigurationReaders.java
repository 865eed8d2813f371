/*
 * Lets callers iterate over configuration readers in the reverse of the order they were supplied
 * in, without changing the list through this wrapper.
 */
package com.zalberio.midev.configuration;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class ConfigurationReaders implements Iterable<IConfigurationReader>{
    
    public ConfigurationReaders(List<IConfigurationReader> configurationReaders)
    {
        // Reverses the caller's list in place, so the caller sees the new order as well; for
        // example, [a, b, c] iterates as c, b, a.
        Collections.reverse(configurationReaders);
        // The view wraps that same list, so later changes the caller makes to it still show up
        // here.
        m_configurationReaders = Collections.unmodifiableList(configurationReaders);
    }

    @Override
    public Iterator<IConfigurationReader> iterator()
    {
        return m_configurationReaders.iterator();
    } 
    
    private final List<IConfigurationReader> m_configurationReaders;
}
