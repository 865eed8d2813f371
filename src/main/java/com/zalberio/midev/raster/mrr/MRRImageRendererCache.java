package com.zalberio.midev.raster.mrr;

import com.zalberio.midev.raster.mrr.renderer.layer.IMRRLayer;

import java.io.File;

/**
 * A cache of {@link MRRImageRenderer} objects, keyed by MRR file and layer.
 * The native handles of the renderers are closed when they are evicted.
 */
public final class MRRImageRendererCache {

    /**
     * The loader does not open the renderer's handle; that is left to callers through openHandle.
     */
    private static final MRRCache MRR_IMAGE_RENDERER_CACHE = new MRRCache() {

        @Override
        ICacheableMRRObject openHandle(MRRFileWithLayer mrrFileWithLayer) {
            return new MRRImageRenderer(mrrFileWithLayer.getMrrFile(), mrrFileWithLayer.getMRRLayer());
        }
    };

    private MRRImageRendererCache() {
        // hide constructor
    }

    /**
     * A renderer is cached for each file and layer pair, so different layers of one file get
     * separate renderers and native handles.
     */
    public static MRRImageRenderer getRenderer(final File mrrFile, final IMRRLayer mrrLayer) {
        return (MRRImageRenderer) MRR_IMAGE_RENDERER_CACHE.get(new MRRFileWithLayer(mrrFile, mrrLayer));
    }

    /**
     * Returns the renderer for the given MRR file without a layer.
     */
    public static MRRImageRenderer getRenderer(final File mrrFile) {
        // Keyed as the file with a null layer, which is a different entry from any layer-specific
        // renderer for the same file.
        return (MRRImageRenderer) MRR_IMAGE_RENDERER_CACHE.get(new MRRFileWithLayer(mrrFile, null));
    }

    /**
     * Closes the handles of every renderer the cache has loaded and clears the cache.
     */
    public static void closeNativeHandles() {
        MRR_IMAGE_RENDERER_CACHE.closeNativeHandles();
    }
}
