package com.zalberio.midev.raster.mrr.jmx;

import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.raster.mrr.MRRImageReaderCache;
import com.zalberio.midev.raster.mrr.MRRImageRendererCache;

/**
 * Represents the cache admin methods that can be invoked on the MRRCacheProxy Mbean.
 */
public class MRRCacheProxy implements IMRRCacheProxy {

    private static final Logger LOG = Logger.getInstance(MRRCacheProxy.class);

    @Override
    public void closeNativeHandles() {
        if (LOG.isDebugEnabled()) {
            LOG.debug("JMX : Closing all open mrr native handles");
        }

        // Reader handles are closed before renderer handles; each cache is closed independently
        // and no exception is caught, so a failure in the first skips the second.
        MRRImageReaderCache.closeNativeHandles();
        MRRImageRendererCache.closeNativeHandles();
    }

}
