package com.zalberio.midev.data;

import org.slf4j.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the listeners of a data source table and tells them when it closes. A listener that
 * throws is logged and the others are still told.
 */
public class DataSourceTableListenerSupport {

    private final Logger m_log;
    /**
     * Copy-on-write lets a listener add or remove listeners while close() iterates, without a
     * ConcurrentModificationException.
     */
    private final List<IDataSourceTableListener> m_listeners = new CopyOnWriteArrayList<>();
    private boolean m_closed;

    public DataSourceTableListenerSupport(Logger log) {
        m_log = log;
    }

    public void add(IDataSourceTableListener listener) {
        m_listeners.add(listener);
    }

    public void remove(IDataSourceTableListener listener) {
        m_listeners.remove(listener);
    }

    public boolean isClosed() {
        return m_closed;
    }

    /**
     * Marks the table closed and tells each listener once; later calls do nothing.
     */
    public void close(IDataSourceTable table) {
        if (m_closed) {
            return;
        }
        // Set before any listener is told, so a listener that calls close() again returns at once.
        m_closed = true;
        TableClosedEvent event = new TableClosedEvent(table);
        for (IDataSourceTableListener listener : m_listeners) {
            try {
                listener.tableClosed(event);
            } catch (RuntimeException e) {
                m_log.warn("A table listener failed on close", e);
            }
        }
        // Drops the references after notifying. A listener added after close is never told.
        m_listeners.clear();
    }
}
