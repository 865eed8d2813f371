/*
 * Serves a repository registered beforehand through the static setRepository and ignores the
 * parameters. All instances share that one stored repository, and getRepository returns null until
 * one is set.
 */
package com.zalberio.midev.repository;

import java.util.Map;

import javax.jcr.Repository;
import javax.jcr.RepositoryException;
import javax.jcr.RepositoryFactory;

public final class PreconfiguredRepositoryFactory implements RepositoryFactory {
    private static Repository m_repository;

    public PreconfiguredRepositoryFactory() {
    }

    public Repository getRepository(Map parameters) throws RepositoryException {
        return m_repository != null ? m_repository : null;
    }

    public static void setRepository(Repository repository) {
        m_repository = repository;
    }
}
