/*
 * Bundles the fixed parts a table implementation delegates to. Closed state lives only in the
 * DataSourceTableListenerSupport, so isClosed, assertNotClosed and close all use the same flag. A
 * table passes itself to close() so each listener gets an event naming it.
 */
package com.zalberio.midev.data;

import org.slf4j.Logger;

/**
 * The parts every data source table has: its data source, definition and metadata, its listeners
 * and whether it is closed.
 */
public class DataSourceTableSupport {

    private final IDataSource m_dataSource;
    private final ITableDefinition m_tableDefinition;
    private final ITableMetadata m_tableMetadata;
    private final DataSourceTableListenerSupport m_listenerSupport;

    public DataSourceTableSupport(IDataSource dataSource, ITableDefinition tableDefinition, ITableMetadata tableMetadata,
            Logger log) {
        m_dataSource = dataSource;
        m_tableDefinition = tableDefinition;
        m_tableMetadata = tableMetadata;
        m_listenerSupport = new DataSourceTableListenerSupport(log);
    }

    public IDataSource getDataSource() {
        return m_dataSource;
    }

    public ITableDefinition getTableDefinition() {
        return m_tableDefinition;
    }

    public ITableMetadata getTableMetadata() {
        return m_tableMetadata;
    }

    public void add(IDataSourceTableListener listener) {
        m_listenerSupport.add(listener);
    }

    public void remove(IDataSourceTableListener listener) {
        m_listenerSupport.remove(listener);
    }

    public boolean isClosed() {
        return m_listenerSupport.isClosed();
    }

    /**
     * @throws TableClosedException if the table is closed
     */
    public void assertNotClosed() {
        // The flag is set only by close(), so this starts throwing after the first close.
        if (isClosed()) {
            throw new TableClosedException();
        }
    }

    /**
     * Only the first call tells the listeners; later calls do nothing. The listener list is
     * cleared then, so a listener added after close is never told.
     */
    public void close(IDataSourceTable table) {
        m_listenerSupport.close(table);
    }
}
