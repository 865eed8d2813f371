package com.zalberio.midev.raster.mrr.jmx;

/**
* Represents the cache admin methods that can be invoked on the MRRCacheProxy Mbean.
 */
public interface IMRRCacheProxy {
    /**
     * Closes the native mrr handles held in the imagereader and imagerenderer mrr caches. This has the same effect as
     * calling MRRImageReaderCache.closeNativeHandles() and MRRImageRendererCache.closeNativeHandles().
     */
    void closeNativeHandles();
}
