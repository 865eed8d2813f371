/*
 * Keeps one native-backed MRR object per file-and-layer key in a Guava LoadingCache, creating each
 * one through the subclass's openHandle on its first request. Every loaded object is also put into
 * a concurrent map, so its native handle can be closed when its cache entry is removed or when
 * closeNativeHandles runs. Each instance registers a JVM shutdown hook at construction that calls
 * closeNativeHandles, so every new instance adds another hook.
 */
package com.zalberio.midev.raster.mrr;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;
import com.google.common.util.concurrent.ExecutionError;
import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.raster.core.RasterRuntimeException;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;

/**
 * Base class to implement a caching mechanism for MRR JNI classes.
 */
abstract class MRRCache {

    private static final Logger LOG = Logger.getInstance(MRRCache.class);

    protected MRRCache() {
        // The hook is registered before the fields below are assigned, which is why
        // closeNativeHandles checks for a null map.
        final Thread shutdownHook = new Thread() {
            @Override
            public void run() {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("JVM Shutdown Hook: Thread initiated for closing native raster handles");
                }
                closeNativeHandles();
            }
        };

        Runtime.getRuntime().addShutdownHook(shutdownHook);

        // Both the cache and the handle map must exist before any get call, since the loader
        // writes into the map.
        m_loadingCache = createCache(getRemovalListener(), getCacheLoader());
        m_nativeHandleMap = new ConcurrentHashMap<>();
    }

    /**
     * Loads a MRR Object for the given mrrFile defined in {@link MRRFileWithLayer} and returns it.
     */
    public ICacheableMRRObject get(final MRRFileWithLayer mrrFileWithLayer) {
        try {
            // Concurrent requests for the same key share one load, so openHandle runs once per key
            // while that entry lives.
            return m_loadingCache.get(mrrFileWithLayer);
        } catch (ExecutionException e) {
            // Checked exceptions from the loader arrive wrapped in ExecutionException; unchecked
            // ones come as Guava's UncheckedExecutionException, which is not caught here and
            // propagates.
            throw new RasterRuntimeException("Error reading raster file: " + mrrFileWithLayer.getMrrFile().getPath(), e);
        } catch (ExecutionError e) {
            // The cache wraps an Error of the loader, such as the native library failing to link.
            throw new RasterRuntimeException("Raster libraries missing or unsupported on the server's operating system.", e);
        }
    }

    /**
     * Holds strong references to every loaded object, keyed like the cache; it is the record used
     * to close native handles.
     */
    private final ConcurrentMap<MRRFileWithLayer, ICacheableMRRObject> m_nativeHandleMap;

    private final LoadingCache<MRRFileWithLayer, ICacheableMRRObject> m_loadingCache;

    /**
     * Creates the MRR object to cache for the given file and layer.
     */
    abstract ICacheableMRRObject openHandle(MRRFileWithLayer mrrFileWithLayer);

    private LoadingCache<MRRFileWithLayer, ICacheableMRRObject> createCache(
            final RemovalListener<MRRFileWithLayer, ICacheableMRRObject> removalListener,
            final CacheLoader<MRRFileWithLayer, ICacheableMRRObject> cacheLoader) {
        // Values are held weakly and concurrency is sized to the processor count; removals for any
        // cause, invalidateAll included, go to the removal listener.
        return CacheBuilder.newBuilder()
                .weakValues()
                .concurrencyLevel(Runtime.getRuntime().availableProcessors())
                .removalListener(removalListener)
                .build(cacheLoader);
    }

    private CacheLoader<MRRFileWithLayer, ICacheableMRRObject> getCacheLoader() {
        return new CacheLoader<MRRFileWithLayer, ICacheableMRRObject>() {

            @Override
            public ICacheableMRRObject load(final MRRFileWithLayer mrrFileWithLayer) {
                // Runs the subclass factory; anything it throws propagates out through get.
                final ICacheableMRRObject iCacheableMRRObject = openHandle(mrrFileWithLayer);
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Loaded + " + iCacheableMRRObject +
                            "for MRR File : " + mrrFileWithLayer.getMrrFile() +
                            " and MRR Layer : " + mrrFileWithLayer.getMRRLayer());
                }
                // Keep track of the object so that its native handle can be closed later
                m_nativeHandleMap.put(mrrFileWithLayer, iCacheableMRRObject);
                return iCacheableMRRObject;
            }
        };
    }

    private RemovalListener<MRRFileWithLayer, ICacheableMRRObject> getRemovalListener() {
        return new RemovalListener<MRRFileWithLayer, ICacheableMRRObject>() {
            @Override
            public void onRemoval(final RemovalNotification<MRRFileWithLayer, ICacheableMRRObject> notification) {
                // The listener removes the key from the handle map and closes that object's
                // handle, which relies on the loader having put every loaded key there.
                final MRRFileWithLayer mrrFileWithLayer = notification.getKey();
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Evicted + " + notification.getValue() +
                            "for MRR File : " + mrrFileWithLayer.getMrrFile() +
                            " and MRR Layer : " + mrrFileWithLayer.getMRRLayer());
                }
                // once the weak value is evicted we will definitely have an object
                // in the this map since we always put an object into the this map
                m_nativeHandleMap.remove(mrrFileWithLayer).closeHandle();
            }
        };
    }

    void closeNativeHandles() {
        // Covers the shutdown hook firing before the constructor has assigned the map.
        if (m_nativeHandleMap == null) {
            return;
        }
        final Collection<ICacheableMRRObject> values = m_nativeHandleMap.values();
        if (LOG.isDebugEnabled()) {
            LOG.debug("Closing all open native handles in cache." + values);
        }
        // A failure while closing one object is logged and the loop moves on, so one bad handle
        // does not leave the others open.
        for (final ICacheableMRRObject iCacheableMRRObject : values) {
            try {
                iCacheableMRRObject.closeHandle();
            } catch (final Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("Failed to close MRRImageRenderer " + iCacheableMRRObject, e);
                }
            }
        }
        // Invalidating fires the removal listener for each remaining entry, which removes it from
        // the handle map and calls closeHandle again on objects just closed, so closeHandle must
        // tolerate a repeated call.
        m_loadingCache.invalidateAll();
    }
}
