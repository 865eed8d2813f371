package com.zalberio.midev.geometry.oraso;

import java.sql.SQLException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import oracle.jdbc.OracleConnection;
import oracle.spatial.geometry.JGeometry;
import oracle.sql.STRUCT;

/**
 * <code>SafeJGeometryStore</code>
 * serializes calls to {@link JGeometry#store(JGeometry, java.sql.Connection)}.
 * <p> This class is thread safe, but all stores through it run one at a time.
 */
public final class SafeJGeometryStore {

    /**
     * A lock object for pessimistic locking.
     */
    private static final Lock m_lock = new ReentrantLock();
    /**
     * The last Connection object used for storage.
     */
    static private OracleConnection m_previousConnection;

    // private constructor...
    private SafeJGeometryStore() {
    }

    /**
     * Converts a JGeometry to a STRUCT using the given connection.
     *
     * @param geom        the geometry to store
     * @param connection  the connection to use
     * @return the STRUCT holding the geometry
     * @throws java.sql.SQLException if the store fails
     */
    public static STRUCT store(JGeometry geom, OracleConnection connection) throws SQLException {
        // A single static lock guards both the descriptor reset and the store, since the
        // descriptor fields and m_previousConnection are shared across all threads; a store on one
        // connection must not run while another thread swaps descriptors.
        m_lock.lock();
        try {
            // check if the connection is the same as last time!
            if (m_previousConnection != connection) {
                // nullify the static descriptors of JGeometry so they get recreated for the new connection
                new JGeometry(0.0,
                        0.0, 8307) {

                    { // reset the static descriptor cache from within a subclass
                        // Descriptors cached for a previous connection are cleared so
                        // JGeometry.store builds new ones for this connection instead of reusing
                        // stale ones.
                        geomDesc = null;
                        pointDesc = null;
                        elemInfoDesc = null;
                        ordinatesDesc = null;
                    }
                };
                // Recorded only after the reset, so consecutive stores on the same connection keep
                // the cached descriptors and skip the reset.
                m_previousConnection = connection;
            }
            return JGeometry.store(geom, connection);
        } finally {
            // Released in finally so a failing store does not leave every later caller blocked.
            m_lock.unlock();
        }
    }
}
