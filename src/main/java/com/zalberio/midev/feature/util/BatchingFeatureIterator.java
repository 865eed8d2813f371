package com.zalberio.midev.feature.util;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureIterator;

import java.util.Iterator;

/**
 * Splits a feature iterator into batches: each next() gives a feature iterator over the following
 * features, at most the batch size of them. Disposing a batch does nothing; dispose() disposes the
 * source.
 */
public class BatchingFeatureIterator {

    private final IFeatureIterator m_source;
    private final BatchingIterator<IFeature> m_batches;

    public BatchingFeatureIterator(IFeatureIterator source, int batchSize) {
        m_source = source;
        // Every batch reads this same source, so a batch must be read to its end before next() is
        // called, or the next batch picks up where it stopped.
        m_batches = new BatchingIterator<>(source, batchSize);
    }

    public boolean hasNext() {
        return m_batches.hasNext();
    }

    public IFeatureIterator next() {
        // The batch's dispose only marks the batch itself, so the source stays open for the
        // batches that follow.
        Iterator<IFeature> batch = m_batches.next();
        return new IFeatureIterator() {
            private boolean m_disposed;

            @Override
            public boolean hasNext() {
                return batch.hasNext();
            }

            @Override
            public IFeature next() {
                return batch.next();
            }

            @Override
            public boolean isTransient() {
                // A batch hands out the source's own features, so it is exactly as transient as
                // the source.
                return m_source.isTransient();
            }

            @Override
            public void dispose() {
                m_disposed = true;
            }

            @Override
            public boolean isDisposed() {
                return m_disposed;
            }
        };
    }

    /**
     * This ends every batch as well, since they all read this source.
     */
    public void dispose() {
        m_source.dispose();
    }
}
