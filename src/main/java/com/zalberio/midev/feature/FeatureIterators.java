package com.zalberio.midev.feature;

import com.zalberio.midev.feature.impl.FeatureCollection;

import java.util.Objects;

/**
 * Static methods that operate on IFeatureIterator objects.
 */
public final class FeatureIterators {
    private FeatureIterators() {
    }

    /**
     * IFeatureIterator implementation that does not yield Features.
     */
    private static final class EmptyFeatureIterator implements IFeatureIterator {
        private boolean m_isDisposed;

        /**
         * Returned Features are not transient.
         *
         * @return False, always.
         *
         * @throws IllegalStateException If this IFeatureIterator is disposed.
         */
        @Override
        public boolean isTransient() {
            if (isDisposed()) {
                throw new IllegalStateException();
            }
            return false;
        }

        /**
         * Features can not be obtained from this IFeatureIterator.
         *
         * @throws IllegalStateException Always.
         */
        @Override
        public IFeature next() {
            // Throws even before disposal, because this iterator never holds a feature.
            throw new IllegalStateException();
        }

        /**
         * Marks this IFeatureIterator as disposed.
         */
        @Override
        public void dispose() {
            m_isDisposed = true;
        }

        /**
         * Returns whether this IFeatureIterator has been disposed.
         *
         * @return True if this IFeatureIterator is disposed; false otherwise.
         */
        @Override
        public boolean isDisposed() {
            return m_isDisposed;
        }

        /**
         * This IFeatureIterator never has any additional elements.
         *
         * @return False, always.
         *
         * @throws IllegalStateException If this IFeatureIterator is disposed.
         */
        @Override
        public boolean hasNext() {
            if (isDisposed()) {
                throw new IllegalStateException();
            }
            return false;
        }
    }

    /**
     * IFeatureIterator implementation that makes a non-transient copy of a transient IFeatureIterator's Features.
     * <p>
     * Disposing this IFeatureIterator also disposes the wrapped featureIterator.
     */
    private static final class NonTransientFeatureIterator implements IFeatureIterator {
        private final IFeatureIterator m_featureIterator;
        private IFeature m_feature;
        private boolean m_isDisposed;

        /**
         * Create a new instance.
         *
         * @param featureIterator A transient IFeatureIterator object to wrap in the new instance.
         */
        private NonTransientFeatureIterator(IFeatureIterator featureIterator) {
            // One feature is prefetched, so hasNext can answer from m_feature without calling the
            // wrapped iterator again.
            m_featureIterator = featureIterator;

            // Set the initial value of m_feature
            _next();
        }

        /**
         * Returned Features are not transient.
         *
         * @return False, always.
         *
         * @throws IllegalStateException If this IFeatureIterator is disposed.
         */
        @Override
        public boolean isTransient() {
            if (isDisposed()) {
                throw new IllegalStateException();
            }
            return false;
        }

        /**
         * Returns a non-transient copy of the next Feature from the specified IFeatureIterator.
         *
         * @return A non-transient copy of the next Feature.
         *
         * @throws IllegalStateException If this IFeatureIterator is disposed or has no further Features.
         */
        @Override
        public IFeature next() {
            if (isDisposed()) {
                throw new IllegalStateException();
            }

            if (hasNext()) {
                IFeature feature = m_feature;
                // The next feature is prefetched before this one is returned, so the wrapped
                // iterator always runs one ahead of the caller.
                _next();
                return feature;
            }
            throw new IllegalStateException();
        }

        /**
         * Advances this Iterator to the next (non-transient) Feature, or {@code null} if no further Features exist.
         * <p>
         * {@link IFeature#getCopy()} is invoked on the result of {@link IFeatureIterator#next()} when
         * a potential next value is obtained, if that Feature is Transient.
         */
        private void _next() {
            m_feature = null;
            if (m_featureIterator.hasNext()) {
                m_feature = m_featureIterator.next();
                // Only transient features are copied, because the wrapped iterator may reuse them
                // once it advances; non-transient ones are kept as they are.
                if (m_feature.isTransient()) {
                    m_feature = m_feature.getCopy();
                }
            }
        }

        /**
         * Disposes of the wrapped IFeatureIterator and marks this one as disposed.
         * Does nothing if already disposed.
         */
        @Override
        public void dispose() {
            if (isDisposed()) {
                return;
            }

            // Disposing the wrapper always disposes the wrapped iterator; a second call returns
            // early and does nothing.
            m_featureIterator.dispose();
            m_isDisposed = true;
        }

        /**
         * Returns whether this IFeatureIterator has been disposed.
         *
         * @return True if this IFeatureIterator is disposed; false otherwise.
         */
        @Override
        public boolean isDisposed() {
            return m_isDisposed;
        }

        /**
         * Returns true if a (non-transient) (next) Feature can be returned;
         * false otherwise.
         *
         * @return True if a Feature can be returned; false otherwise.
         *
         * @throws IllegalStateException If this IFeatureIterator is disposed.
         */
        @Override
        public boolean hasNext() {
            if (isDisposed()) {
                throw new IllegalStateException();
            }
            // A null prefetch means the wrapped iterator was exhausted when the last advance ran.
            return m_feature != null;
        }
    }

    /**
     * Returns a new instance of an IFeatureIterator that does not return Features.
     * <p>
     * This returned IFeatureIterator, if not disposed, is not transient.
     * <p>
     * {@code isDisposed()} returns false.
     *
     * @return A new instance of an IFeatureIterator that does not return Features.
     */
    public static IFeatureIterator emptyFeatureIterator() {
        return new EmptyFeatureIterator();
    }

    /**
     * Returns an IFeatureIterator encapsulating the collection of specified {@code features}.
     *
     * @param features The IFeatures over which an IFeatureIterator instance is to be returned.
     *
     * @return An IFeatureIterator instance over an IFeatureCollection instance
     * that contains all of the values in the specified {@code features} array.
     */
    public static IFeatureIterator of(IFeature... features) {
        Objects.requireNonNull(features, "Specified features cannot be null.");

        // An empty array has no first element to supply metadata, so the empty iterator is
        // returned instead of a collection.
        if (features.length == 0) {
            return emptyFeatureIterator();
        } else {
            // The collection takes the first feature's metadata; FeatureCollection.add throws
            // MetadataMismatchException for any later feature whose metadata differs.
            IFeatureCollection featureCollection = new FeatureCollection(features[0].getMetadata());
            for (final IFeature feature : features) {
                featureCollection.add(feature);
            }

            return featureCollection.iterator();
        }
    }

    /**
     * If the specified {@code featureIterator} is not transient, then it is returned.
     * <p>
     * Otherwise an IFeatureIterator that iterates over non-transient copies of the Features
     * of the specified IFeatureIterator is returned.
     *
     * @param featureIterator The IFeatureIterator to be accessed.
     *
     * @return The specified IFeatureIterator if the specified IFeatureIterator is not transient;
     * an IFeatureIterator instance otherwise.
     */
    public static IFeatureIterator nonTransient(IFeatureIterator featureIterator) {
        Objects.requireNonNull(featureIterator, "Specified featureIterator cannot be null.");

        // A non-transient iterator is returned unchanged, so disposing the result also disposes
        // the caller's iterator.
        return featureIterator.isTransient() ? new NonTransientFeatureIterator(featureIterator) : featureIterator;
    }
}
