package com.zalberio.midev.mapping.labeling;

import java.util.Iterator;

/**
 * An {@link ILabelInfoIterator} over a plain iterator; there is nothing to dispose.
 */
final class NoOpDisposeLabelInfoIterator implements ILabelInfoIterator
{
    private final Iterator<ILabelInfo> m_iterator;

    /**
     * The iterator is wrapped, not copied, so advancing it elsewhere also advances this one.
     */
    NoOpDisposeLabelInfoIterator(Iterator<ILabelInfo> iterator)
    {
        m_iterator = iterator;
    }

    @Override
    public boolean hasNext()
    {
        return m_iterator.hasNext();
    }

    @Override
    public ILabelInfo next()
    {
        return m_iterator.next();
    }

    @Override
    public void remove()
    {
        // Removal goes to the wrapped iterator, which may throw UnsupportedOperationException as
        // Iterator allows.
        m_iterator.remove();
    }

    @Override
    public void dispose()
    {
        // nothing to free
    }
}
