/*
 * Wraps a cursor and checks the table's closed state before every delegated call, so reading from
 * a closed table throws TableClosedException instead of reaching the wrapped cursor. Only dispose
 * and isDisposed skip the check, so cleanup such as CursorUtilities.disposeQuietly still works
 * after the table closes.
 */
package com.zalberio.midev.data;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

/**
 * A cursor that fails with TableClosedException as soon as its table is closed, instead of
 * reading from a closed source.
 */
public class FailFastCursor implements ICursor {

    private final IDataSourceTable m_table;
    private final ICursor m_cursor;

    public FailFastCursor(IDataSourceTable table, ICursor cursor) {
        m_table = table;
        m_cursor = cursor;
    }

    /**
     * The check runs on every call rather than once, so closing the table mid-iteration makes the
     * very next call fail.
     */
    private ICursor cursor() {
        if (m_table.isClosed()) {
            throw new TableClosedException();
        }
        return m_cursor;
    }

    @Override
    public AttributeDefinitionCollection getAttributeDefinitions() {
        return cursor().getAttributeDefinitions();
    }

    @Override
    public boolean hasNext() {
        return cursor().hasNext();
    }

    @Override
    public IFeature next() {
        return cursor().next();
    }

    @Override
    public boolean isScrollable() {
        return cursor().isScrollable();
    }

    @Override
    public boolean hasPrevious() {
        return cursor().hasPrevious();
    }

    @Override
    public IFeature previous() {
        return cursor().previous();
    }

    @Override
    public boolean isRewindable() {
        return cursor().isRewindable();
    }

    @Override
    public void rewind() {
        cursor().rewind();
    }

    @Override
    public boolean isTransient() {
        return cursor().isTransient();
    }

    /**
     * Disposing is allowed after the table closed.
     */
    @Override
    public void dispose() {
        // Calls the wrapped cursor directly, bypassing cursor(), so disposal does not throw once
        // the table is closed.
        m_cursor.dispose();
    }

    @Override
    public boolean isDisposed() {
        // Also skips the closed check, which disposeQuietly needs because it asks this before
        // disposing.
        return m_cursor.isDisposed();
    }
}
