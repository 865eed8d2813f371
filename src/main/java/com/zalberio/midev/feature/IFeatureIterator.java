package com.zalberio.midev.feature;

import java.util.Iterator;

/**
 * Iterates features; it must be disposed when no longer needed.
 */
public interface IFeatureIterator extends Iterator<IFeature>
{
    /**
     * True when the feature returned by next() may be reused by the following call.
     */
    boolean isTransient();

    /**
     * Call this once iteration ends or is abandoned; a for-each loop never calls it.
     */
    void dispose();

    boolean isDisposed();
}
