package com.zalberio.midev.cache;

/**
 * Something a cache keeps, which tells when it has changed since it was cached.
 */
public interface ICacheable
{
    /**
     * True when the object no longer matches what the cache stored.
     */
    boolean isModified();
}
