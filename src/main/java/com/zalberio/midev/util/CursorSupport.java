package com.zalberio.midev.util;

import com.zalberio.midev.data.ICursor;

import java.util.NoSuchElementException;

/**
 * The state checks that cursors share: disposed or not, and whether a move is allowed.
 */
public final class CursorSupport
{
    private final ICursor m_cursor;

    /**
     * Starts false; only setDisposed changes it, and the owning cursor is the one that calls it.
     */
    private boolean m_disposed;

    public CursorSupport(final ICursor cursor)
    {
        ArgumentValidator.assertNotNullReference("cursor", cursor);
        m_cursor = cursor;
    }

    public boolean isDisposed()
    {
        return m_disposed;
    }

    public void setDisposed(final boolean disposed)
    {
        m_disposed = disposed;
    }

    /**
     * @throws IllegalStateException if the cursor is disposed.
     */
    public void assertNotDisposed()
    {
        if (m_disposed)
        {
            throw new IllegalStateException("The cursor is disposed.");
        }
    }

    /**
     * @throws NoSuchElementException if the cursor has no next feature.
     */
    public void assertHasNext()
    {
        // The disposed check comes first, so a disposed cursor fails with IllegalStateException
        // and its hasNext is never asked.
        assertNotDisposed();
        if (!m_cursor.hasNext())
        {
            throw new NoSuchElementException();
        }
    }

    /**
     * @throws UnsupportedOperationException if the cursor is not scrollable.
     * @throws NoSuchElementException if the cursor has no previous feature.
     */
    public void assertHasPrevious()
    {
        assertNotDisposed();
        // Scrollability is checked before hasPrevious, so a forward-only cursor fails with
        // UnsupportedOperationException whatever hasPrevious would say.
        if (!m_cursor.isScrollable())
        {
            throw new UnsupportedOperationException("The cursor is not scrollable.");
        }
        if (!m_cursor.hasPrevious())
        {
            throw new NoSuchElementException();
        }
    }

    /**
     * @throws UnsupportedOperationException if the cursor is not rewindable.
     */
    public void assertRewindable()
    {
        assertNotDisposed();
        if (!m_cursor.isRewindable())
        {
            throw new UnsupportedOperationException("The cursor is not rewindable.");
        }
    }
}
