/*
 * Hands out GeoPackageGeometryHandler instances shared per SpatialInfo from a Guava cache bounded
 * at 50 entries. createHandler returns a cached handler or builds and stores one under a lock on
 * the cache, so concurrent callers for one key get the same instance while it stays cached; an
 * evicted key gets a fresh handler on its next request.
 */
package com.zalberio.midev.dp.geopackage;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.zalberio.midev.geometry.SpatialInfo;

final class GeoPackageGeometryHandlerFactory {
    /**
     * Keys compare by SpatialInfo equals and hashCode; past 50 entries Guava evicts older ones.
     */
    private static final Cache<SpatialInfo, GeoPackageGeometryHandler> HANDLER_CACHE = CacheBuilder.newBuilder().maximumSize(50).build();
    private static final GeoPackageGeometryHandlerFactory INSTANCE = new GeoPackageGeometryHandlerFactory();

    private GeoPackageGeometryHandlerFactory() {

    }

    static GeoPackageGeometryHandlerFactory getInstance() {
        return INSTANCE;
    }

    GeoPackageGeometryHandler createHandler(final SpatialInfo spatialInfo) {
        // This handler does double-lock to avoid synchronizing reads from the cache.
        GeoPackageGeometryHandler geometryHandler = HANDLER_CACHE.getIfPresent(spatialInfo);
        if (geometryHandler == null) {
            synchronized (HANDLER_CACHE) {
                // The second lookup inside the lock catches a handler stored by another thread
                // between the first check and taking the lock.
                geometryHandler = HANDLER_CACHE.getIfPresent(spatialInfo);
                if (geometryHandler == null) {
                    geometryHandler = new GeoPackageGeometryHandler(spatialInfo);
                    HANDLER_CACHE.put(spatialInfo, geometryHandler);
                }
            }
        }
        return geometryHandler;
    }
}
