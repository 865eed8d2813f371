/*
 * Caps a wrapped cursor: hasNext turns false once m_count reaches m_limit, whatever the source
 * still holds.
 */
package com.zalberio.midev.util;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.feature.IFeature;

/**
 * Returns at most the given number of the source cursor's features.
 */
public final class LimitCursor extends WrappingCursor
{
    private final int m_limit;

    private int m_count;

    public LimitCursor(final ICursor cursor, final int limit)
    {
        super(cursor);
        m_limit = limit;
    }

    @Override
    public boolean hasNext()
    {
        // The count is checked first, so the source is not asked once the limit is reached; a
        // limit of 0 or less yields nothing.
        return m_count < m_limit && super.hasNext();
    }

    @Override
    public IFeature next()
    {
        final IFeature feature = super.next();
        // Counted only after the source read returns, so a failing read is not counted.
        m_count++;
        return feature;
    }
}
