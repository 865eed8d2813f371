package com.zalberio.midev.repository;

import java.rmi.RemoteException;

import javax.jcr.Session;

import org.apache.jackrabbit.rmi.remote.RemoteSession;
import org.apache.jackrabbit.rmi.server.ServerAdapterFactory;

/**
 * Custom implementation of Apache Jackrabbit's ServerAdapterFactory
 * that tags each remote session with information on how it is connected
 */
public final class SessionTaggingServerAdapterFactory extends ServerAdapterFactory {
    /**
     * Supplies the user-data string set on each session before it is exported.
     */
    interface SessionTagger {

        String generateTag(Session session);

    }

    private final SessionTagger m_sessionTagger;

    public SessionTaggingServerAdapterFactory(SessionTagger sessionTagger) {
        m_sessionTagger = sessionTagger;
    }

    /**
     * Return RemoteSession as the parent class with a tag containing information
     */
    @Override
    public RemoteSession getRemoteSession(Session session) throws RemoteException {
        // User data set on the observation manager is attached to events from this session. Any
        // failure, including one from the tagger, stops the export with a RemoteException.
        try {
            // Construct the tag information
            session.getWorkspace().getObservationManager().setUserData(
                    m_sessionTagger.generateTag(session)
            );
        } catch (Exception ex) {
            throw new RemoteException("Error setting session tag", ex);
        }
        return super.getRemoteSession(session);
    }

}
