package com.zalberio.midev.feature.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Splits an iterator into batches: each next() gives an iterator over the following elements, at
 * most the batch size of them. A batch reads the source as it goes, so use each batch up before
 * asking for the next.
 */
public class BatchingIterator<T> implements Iterator<Iterator<T>> {

    private final Iterator<T> m_source;
    private final int m_batchSize;

    public BatchingIterator(Iterator<T> source, int batchSize) {
        // A size of 0 would give empty batches forever, because no batch would ever move the
        // source forward.
        if (batchSize < 1) {
            throw new IllegalArgumentException("batchSize must be at least 1");
        }
        m_source = source;
        m_batchSize = batchSize;
    }

    @Override
    public boolean hasNext() {
        // Elements a batch left unread stay in the source and start the next batch.
        return m_source.hasNext();
    }

    @Override
    public Iterator<T> next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return new Iterator<T>() {
            // The number of elements this batch has handed out. At m_batchSize the batch reports
            // no more, even while the source has more.
            private int m_count;

            @Override
            public boolean hasNext() {
                return m_count < m_batchSize && m_source.hasNext();
            }

            @Override
            public T next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                m_count++;
                return m_source.next();
            }
        };
    }
}
