/*
 * Fetches a configuration stored as a repository resource under a fixed name by logging in,
 * impersonating an admin session and reading the resource on each call to getConfig. Nothing is
 * cached, so reload has nothing to do.
 */
package com.zalberio.midev.configuration;

import com.zalberio.midev.repository.JCRUtilities;
import com.zalberio.midev.repository.Repository;
import com.zalberio.midev.repository.Resource;
import com.zalberio.midev.repository.Session;

/**
 * Configuration manager for named configurations.
 */
public final class NamedConfigurationManager<T> implements IConfigurationManager<T> {

    private final String m_configurationName;

    public NamedConfigurationManager(String configurationName) {
        this.m_configurationName = configurationName;
    }

    @Override
    public void reload() {
    }

    @SuppressWarnings("unchecked")
    @Override
    public T getConfig() {
        Resource config = null;
        try (Session session = Repository.login()) {
            // Both sessions close through try-with-resources before the resource is returned, the
            // admin session first.
            try (Session adminSession = JCRUtilities.impersonateAdmin(session)) {
                config = adminSession.getResource(m_configurationName, null);
            }
        } catch (Exception e) {
            // Runtime exceptions pass through unchanged, and checked ones are wrapped, so
            // getConfig need not declare any.
            if (e instanceof RuntimeException)
                throw (RuntimeException)e;
            throw new RuntimeException(e);
        }

        // The cast is unchecked, so a type mismatch shows up where the caller uses T, not here.
        return (T)config;
    }

    public String getConfigLocation() {
        return m_configurationName;
    }
}
