/*
 * Wraps a Jackrabbit repository and publishes it over RMI as soon as it is constructed. It creates
 * a registry on the given port and binds a remote adapter under the given name. Sessions opened
 * through that adapter get their observation user data set to the WebDAV tag built from the
 * repository's cluster ID. shutdown stops the repository, then removes the binding and unexports
 * the adapter and the registry.
 */
package com.zalberio.midev.repository;

import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.repository.webdav.WebDAVSupport;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import javax.jcr.RepositoryException;
import javax.jcr.Session;

import org.apache.jackrabbit.api.JackrabbitRepository;
import org.apache.jackrabbit.commons.repository.ProxyRepository;
import org.apache.jackrabbit.commons.repository.SingletonRepositoryFactory;
import org.apache.jackrabbit.rmi.remote.RemoteRepository;

public final class RMIAccessibleRepository
        extends ProxyRepository
        implements JackrabbitRepository {

    private static final Logger log = Logger.getInstance(RMIAccessibleRepository.class);

    private final String m_rmiName;
    private final int m_rmiPort;

    /**
     * Both fields are set together, and only after every registration step succeeds, so a non-null
     * remote repository implies a non-null registry.
     */
    private Registry m_rmiRegistry;
    private RemoteRepository m_remoteRepository;

    public RMIAccessibleRepository(
            JackrabbitRepository repository,
            String rmiName,
            int rmiPort
    ) {
        super(new SingletonRepositoryFactory(repository));
        m_rmiName = rmiName;
        m_rmiPort = rmiPort;

        // Runs last because registration reads the name, the port and the delegate from the
        // factory passed to super.
        registerRMI();
    }

    private void registerRMI() {
        Registry registry;
        try {
            // Throws RemoteException if the port cannot be exported, for example when it is
            // already in use. Every failure in this method is rethrown from the constructor.
            registry = LocateRegistry.createRegistry(m_rmiPort);
        } catch (RemoteException e) {
            throw new IllegalStateException(
                    "Unable to initialize RMI registry on port " + m_rmiPort,
                    e
            );
        }

        RemoteRepository remoteRepository;
        try {
            SessionTaggingServerAdapterFactory.SessionTagger sessionTagger =
                    new SessionTaggingServerAdapterFactory.SessionTagger() {
                        @Override
                        public String generateTag(Session session) {
                            return WebDAVSupport.generateWebDAVTag(session.getRepository());
                        }
                    };
            remoteRepository = new SessionTaggingServerAdapterFactory(sessionTagger)
                    .getRemoteRepository(getRepository());
        } catch (RemoteException e) {
            throw new IllegalStateException(
                    "Unable to initialize remote repository",
                    e
            );
        }

        try {
            // rebind replaces any object already bound under this name.
            registry.rebind(m_rmiName, remoteRepository);
        } catch (RemoteException e) {
            throw new IllegalStateException(
                    "Unable to bind repository to RMI registry",
                    e
            );
        }

        m_rmiRegistry = registry;
        m_remoteRepository = remoteRepository;
    }

    private void unregisterRMI() {
        if (m_remoteRepository != null) {
            try {
                // true forces the unexport even while calls are still pending.
                UnicastRemoteObject.unexportObject(m_remoteRepository, true);
            } catch (NoSuchObjectException e) {
                log.warn("Odd, the RMI repository was not exported", e);
            }
            m_remoteRepository = null;

            // Failures here are only logged, so teardown still goes on to the registry.
            try {
                m_rmiRegistry.unbind(m_rmiName);
            } catch (Exception e) {
                log.warn("Error while unbinding repository from RMI: " + e);
            }
        }

        if (m_rmiRegistry != null) {
            try {
                UnicastRemoteObject.unexportObject(m_rmiRegistry, true);
            } catch (NoSuchObjectException e) {
                log.warn("Odd, the RMI registry was not exported", e);
            }
            m_rmiRegistry = null;
        }
    }

    @Override
    public void shutdown() {
        try {
            // finally runs the RMI teardown even if the repository shutdown throws.
            getRepository().shutdown();
        } finally {
            unregisterRMI();
        }
    }

    /**
     * Narrows the return type and turns the checked RepositoryException into an unchecked one, so
     * registration and shutdown can call it without declaring it.
     */
    @Override
    protected JackrabbitRepository getRepository() {
        try {
            return (JackrabbitRepository) super.getRepository();
        } catch (RepositoryException e) {
            throw new RuntimeException("Unable to access repository", e);
        }
    }
}
