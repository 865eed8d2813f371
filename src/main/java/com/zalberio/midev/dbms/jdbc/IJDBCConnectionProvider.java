package com.zalberio.midev.dbms.jdbc;

import java.sql.Connection;

/**
 * Interface implemented by components that obtain connections from some data source,
 * given a {@link IJDBCConnectionDefinition} that defines all the aspects concerning
 * how a connection should be obtained.
 */
public interface IJDBCConnectionProvider
{
    /**
     * Gets a connection from the connection provider.  Each call to
     * {@link IJDBCConnectionProvider#obtainConnection()} gets a connection from the connection provider and
     * returns it to the caller; it is the responsibility of the caller to close the connection to make the
     * connection available to the connection provider for re-use.  The connection provider may be pooling
     * implementation, in which case the responsibility for creating or managing the lifecycle of the connection
     * is delegated to the connection provider.  Closing the connection should be thought of as releasing the
     * connection to the pool for re-use by other callers.
     * @return a connection from the connection provider
     */
    Connection obtainConnection();

    /**
     * Disposes of or frees any resources held by the provider.
     */
    void dispose();
}
