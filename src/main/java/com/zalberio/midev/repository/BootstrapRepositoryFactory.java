/*
 * Builds one Jackrabbit repository for the whole process from a properties file named by the
 * repository.properties parameter. getRepository loads that file. getOrCreateRepository then
 * creates the repository under a lock, can wrap it for RMI access, and stores it with its
 * properties in static fields. Later calls with equal properties get that stored wrapper. Shutting
 * the wrapper down clears it, so the next call builds a new repository.
 */
package com.zalberio.midev.repository;

import com.zalberio.midev.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import javax.jcr.Repository;
import javax.jcr.RepositoryException;
import javax.jcr.RepositoryFactory;

import org.apache.jackrabbit.api.JackrabbitRepository;
import org.apache.jackrabbit.commons.repository.ProxyRepository;
import org.apache.jackrabbit.commons.repository.SingletonRepositoryFactory;
import org.apache.jackrabbit.core.RepositoryImpl;
import org.apache.jackrabbit.core.config.ConfigurationException;
import org.apache.jackrabbit.core.config.RepositoryConfig;

public final class BootstrapRepositoryFactory implements RepositoryFactory {
    private static final Logger LOG = Logger.getInstance(BootstrapRepositoryFactory.class);
    public static final String CONFIG_FILE_PROPERTY = "repository.properties";

    /**
     * Shared by all factory instances. It is null until the first successful creation and null
     * again after the stored wrapper is shut down.
     */
    private static Repository m_initializedRepository;
    /**
     * Properties the stored repository was built from; each later request is compared against
     * them.
     */
    private static Properties m_bootstrapProperties;

    public BootstrapRepositoryFactory() {
    }

    /**
     * Returns null when the parameter is absent or the file cannot be read, since
     * FileNotFoundException is an IOException that is only logged here. RepositoryException,
     * IllegalStateException and a NumberFormatException from rmi.port are not caught and
     * propagate.
     */
    @SuppressWarnings("unchecked")
    public Repository getRepository(Map parameters) throws RepositoryException {
        try {
            try (InputStream is = openStream(parameters)) {
                if (is != null) {
                    Properties bootstrapProperties = new Properties();
                    bootstrapProperties.load(is);
                    return getOrCreateRepository(bootstrapProperties);
                }
            }
        } catch (IOException e) {
            LOG.warn("Unable to create bootstrap repository!", e);
        }
        return null;
    }

    private InputStream openStream(final Map parameters) throws FileNotFoundException {
        String bootstrapConfigFile = (String) parameters.get(CONFIG_FILE_PROPERTY);

        if (bootstrapConfigFile != null) {
            return new FileInputStream(bootstrapConfigFile);
        } else {
            return null;
        }
    }

    // The repository is created only once; later calls must pass the same
    // bootstrap properties to receive it.
    private synchronized Repository getOrCreateRepository(
            Properties bootstrapProperties
    ) throws IOException, RepositoryException {
        if (m_initializedRepository == null) {
            RepositoryConfig config = createConfig(bootstrapProperties);
            Repository repository = RepositoryImpl.create(config);

            if (repository != null) {
                // RMI stays off unless rmi.enabled is "true" in any letter case.
                if (Boolean.parseBoolean(bootstrapProperties.getProperty("rmi.enabled"))) {
                    // The name falls back to repository.name, then to jackrabbit.repository.
                    String rmiName = bootstrapProperties.getProperty("rmi.name",
                            bootstrapProperties.getProperty("repository.name",
                                    "jackrabbit.repository"));

                    int rmiPort = 1099;

                    if (bootstrapProperties.containsKey("rmi.port")) {
                        int port = Integer.parseInt(bootstrapProperties.getProperty("rmi.port"));
                        // Only ports 1 to 65534 are taken. For example, rmi.port=0 or 70000 leaves
                        // the default 1099.
                        if (port > 0 && port < 65535) {
                            rmiPort = port;
                        }
                    }

                    LOG.info("Jackrabbit Repository RMI: " + rmiName + "@" + rmiPort);

                    // The RMI wrapper also implements JackrabbitRepository, so the cast below
                    // holds in both branches. Shutting down the outer wrapper then also reaches
                    // the RMI teardown.
                    repository = new RMIAccessibleRepository((JackrabbitRepository) repository,
                            rmiName, rmiPort);
                }

                m_initializedRepository = new BootstrapRepository((JackrabbitRepository) repository);
                m_bootstrapProperties = bootstrapProperties;
            }
        } else if (!m_bootstrapProperties.equals(bootstrapProperties)) {
            throw new IllegalStateException("Repository already initialized");
        }
        return m_initializedRepository;
    }

    private RepositoryConfig createConfig(Properties bootstrapProperties) throws IOException, ConfigurationException {
        // The bootstrap values become defaults, so getProperty still sees them while setProperty
        // writes only to this copy.
        Properties configProps = new Properties(bootstrapProperties);
        String repoHome = configProps.getProperty("repository.home");
        if (repoHome != null) {
            configProps.setProperty("rep.home", repoHome);
        }

        // Resolve the configuration file, falling back to a path relative to the repository home
        String repoConf = configProps.getProperty("repository.config");
        if (repoConf != null) {
            File confFile = new File(repoConf);
            if (!confFile.exists()) {
                if (repoHome != null) {
                    confFile = new File(repoHome, repoConf);
                }
            }
            // Example: repository.config=repository.xml with repository.home=home checks
            // ./repository.xml, then home/repository.xml. If that file exists, rep.conf becomes
            // its absolute path; otherwise the given string is passed on unchanged.
            repoConf = confFile.exists() ? confFile.getAbsolutePath() : repoConf;
            LOG.info("Jackrabbit Repository Configuration: " + repoConf);
            configProps.setProperty("rep.conf", repoConf);
        }

        return RepositoryConfig.install(configProps);
    }

    /**
     * Wrapper handed to callers; it reaches the repository through a singleton factory and adds
     * shutdown bookkeeping on the shared field.
     */
    final class BootstrapRepository
            extends ProxyRepository
            implements JackrabbitRepository {


        private final JackrabbitRepository m_repository;

        @SuppressWarnings("unchecked")
        private BootstrapRepository(
                JackrabbitRepository repository
        ) {
            super(new SingletonRepositoryFactory(repository));
            m_repository = repository;
        }

        @Override
        public void shutdown() {
            // Only the currently stored wrapper clears the shared field, so shutting down an older
            // wrapper cannot discard a newer repository.
            if (this == m_initializedRepository) {
                m_initializedRepository = null;
            }
            m_repository.shutdown();
        }

    }
}
