package com.zalberio.midev.util;

import com.zalberio.midev.data.ICursor;

/**
 * Skips the given number of the source cursor's features, then returns the rest.
 */
public final class OffsetCursor extends WrappingCursor
{
    private int m_toSkip;

    public OffsetCursor(final ICursor cursor, final int offset)
    {
        super(cursor);
        m_toSkip = offset;
    }

    @Override
    public boolean hasNext()
    {
        // The skip happens on the first hasNext and only once. An offset past the end leaves the
        // cursor empty.
        while (m_toSkip > 0 && super.hasNext())
        {
            m_source.next();
            m_toSkip--;
        }
        return super.hasNext();
    }
}
