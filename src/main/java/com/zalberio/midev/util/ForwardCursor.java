/*
 * Gives this package's cursors a shared forward-only base. Scrolling and rewinding report false,
 * and previous and rewind only run the support object's checks. Dispose marks the shared support
 * state disposed and then calls the subclass's disposeSources. Subclasses supply hasNext, next,
 * the attribute definitions and the release of their sources.
 */
package com.zalberio.midev.util;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.feature.IFeature;

/**
 * Base of this package's forward-only cursors: not scrollable, not rewindable; dispose runs once.
 */
abstract class ForwardCursor implements ICursor
{
    /**
     * Shared with subclasses, which run its checks before each read; it also holds the disposed
     * flag that dispose reads and sets.
     */
    protected final CursorSupport m_cursorSupport = new CursorSupport(this);

    /** Releases what the cursor reads from; called once by {@link #dispose()}. */
    protected abstract void disposeSources();

    @Override
    public boolean isScrollable()
    {
        m_cursorSupport.assertNotDisposed();
        return false;
    }

    @Override
    public boolean hasPrevious()
    {
        m_cursorSupport.assertNotDisposed();
        return false;
    }

    @Override
    public IFeature previous()
    {
        m_cursorSupport.assertHasPrevious();
        return null;
    }

    @Override
    public boolean isRewindable()
    {
        m_cursorSupport.assertNotDisposed();
        return false;
    }

    @Override
    public void rewind()
    {
        m_cursorSupport.assertRewindable();
    }

    @Override
    public boolean isTransient()
    {
        return false;
    }

    @Override
    public void dispose()
    {
        // The flag is set before disposeSources runs, so a second dispose, or one made from inside
        // disposeSources, skips the release.
        if (!m_cursorSupport.isDisposed())
        {
            m_cursorSupport.setDisposed(true);
            disposeSources();
        }
    }

    @Override
    public boolean isDisposed()
    {
        return m_cursorSupport.isDisposed();
    }
}
