/*
 * Process-wide cache of MRRImageReader objects, one per file because the layer is always null;
 * each reader has its file handle opened before it is cached.
 */
package com.zalberio.midev.raster.mrr;

import java.io.File;

/**
 * A cache of {@link MRRImageReader} objects, keyed by MRR file.
 */
public final class MRRImageReaderCache {

    /**
     * Because this cache is static, its shutdown hook is registered once, when this class
     * initialises.
     */
    private static final MRRCache MRR_IMAGE_READER_CACHE = new MRRCache() {
        @Override
        ICacheableMRRObject openHandle(final MRRFileWithLayer mrrFileWithLayer) {
            final MRRImageReader imageReader = new MRRImageReader(mrrFileWithLayer.getMrrFile());
            imageReader.openHandle(); // Explicitly open the readerFileHandle.
            return imageReader;
        }
    };

    public static MRRImageReader getReader(final File mrrFile) {
        // The cast holds because the factory above only produces MRRImageReader.
        return (MRRImageReader) MRR_IMAGE_READER_CACHE.get(new MRRFileWithLayer(mrrFile, null));
    }

    public static void closeNativeHandles() {
        MRR_IMAGE_READER_CACHE.closeNativeHandles();
    }

    private MRRImageReaderCache() {
    }

}
