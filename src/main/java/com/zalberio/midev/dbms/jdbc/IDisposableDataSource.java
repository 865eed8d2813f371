package com.zalberio.midev.dbms.jdbc;

import javax.sql.DataSource;

/**
 * Custom DataSource that exposes dispose method for freeing the internal resources associated with
 * the DataSource.
 */
public interface IDisposableDataSource
        extends DataSource
{
    /**
     * Clean up internal resources associated with this DataSource.
     */
    void dispose();
}
