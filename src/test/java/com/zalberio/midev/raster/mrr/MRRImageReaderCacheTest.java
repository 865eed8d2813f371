package com.zalberio.midev.raster.mrr;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.raster.core.RasterRuntimeException;

import java.io.File;

import org.junit.jupiter.api.Test;

class MRRImageReaderCacheTest {

    /**
     * Without the native library (its folder property unset), opening a reader fails with the
     * cache's own message rather than a raw error.
     */
    @Test
    void missingNativeLibraryIsReported() {
        // This relies on the native library folder property being unset when the tests run.
        RasterRuntimeException e = assertThrows(RasterRuntimeException.class,
                () -> MRRImageReaderCache.getReader(new File("absent.mrr")));
        assertTrue(e.getMessage().startsWith("Raster libraries missing"), e.getMessage());
    }
}
