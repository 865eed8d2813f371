package com.zalberio.midev.feature;

import java.util.Spliterator;
import java.util.Spliterators;
import java.util.function.Consumer;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * Provides support classes for interfacing with IFeatureIterator objects.
 */
public final class FeatureIteratorSupport {
    private FeatureIteratorSupport() {
    }

    /**
     * Implementation for non-parallel Stream operations from an IFeatureIterator.
     * <p>
     * Note that parallel operations are not currently supported, so {@code trySplit} is not overridden.
     */
    private static final class FeatureIteratorSpliterator extends Spliterators.AbstractSpliterator<IFeature> {
        private final IFeatureIterator m_featureIterator;
        private boolean m_disposed;

        /**
         * Create a new instance.
         * <p>
         * The returned instance has an {@code estimatedSize} of MAX_VALUE and is {@code IMMUTABLE},
         * {@code NONNULL} and {@code DISTINCT}.
         *
         * @param featureIterator The IFeatureIterator used by this Spliterator.
         */
        FeatureIteratorSpliterator(IFeatureIterator featureIterator) {
            // We can't know how many features are remaining
            super(Long.MAX_VALUE, Spliterator.IMMUTABLE | Spliterator.NONNULL | Spliterator.DISTINCT);

            // If the feature iterator is transient, grab an iterator for copies of the features
            m_featureIterator = FeatureIterators.nonTransient(featureIterator);
        }

        @Override
        public boolean tryAdvance(Consumer<? super IFeature> action) {
            if (m_featureIterator.hasNext()) {
                action.accept(m_featureIterator.next());
                return true;
            } else {
                // The iterator is disposed as soon as it runs out; a stream that stops early
                // (findFirst, limit) disposes it when the stream is closed.
                dispose();
                return false;
            }
        }

        private void dispose() {
            if (!m_disposed) {
                m_disposed = true;
                m_featureIterator.dispose();
            }
        }
    }

    /**
     * Creates a sequential Stream of IFeatures from an IFeatureIterator.
     *
     * @param featureIterator The IFeatureIterator to be converted to a Stream.
     *
     * @return A sequential Stream of IFeatures from an IFeatureIterator.
     */
    public static Stream<IFeature> toStream(IFeatureIterator featureIterator) {
        FeatureIteratorSpliterator spliterator = new FeatureIteratorSpliterator(featureIterator);

        // The stream operates on a single IFeatureIterator; this would fail if we default to parallel stream operations.
        return StreamSupport.stream(spliterator, false).onClose(spliterator::dispose);
    }
}
