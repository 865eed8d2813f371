/*
 * Owns a native render context created from an algorithm string. The context is opened in the
 * constructor and stays open until close destroys it. Its slot starts as an Integer.MAX_VALUE
 * marker, and close skips the destroy call if creation never replaced it.
 */
package com.zalberio.midev.raster.mrr;

import com.zalberio.midev.raster.mrr.jna.MRRLibrary;
import com.zalberio.midev.raster.mrr.utils.MRRUtilities;
import com.sun.jna.Pointer;
import com.sun.jna.WString;
import com.sun.jna.ptr.PointerByReference;

import java.io.Closeable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used to provide render handle to the mrr file.
 */
final class MRRRendererFileHandle implements Closeable {

    private static final Logger LOG = LoggerFactory.getLogger(MRRRendererFileHandle.class);

    private final PointerByReference nRenderContextHandle;


    /**
     * Opens the native context immediately, so a failure surfaces from the constructor.
     */
    public MRRRendererFileHandle(final String algStr) {
        nRenderContextHandle = open(algStr);
    }

    public PointerByReference getHandle() {
        return nRenderContextHandle;
    }

    @Override
    public void close() {
        LOG.debug("MIR_Render_Destroy invoked.");
        Pointer p = nRenderContextHandle.getPointer();
        // Only destroys a context that native creation actually stored in the slot.
        if (p.getInt(0) != Integer.MAX_VALUE) {
            MRRUtilities.handleResult(MRRLibrary.MIR_Render_Destroy(nRenderContextHandle));
        }
    }

    private PointerByReference open(final String algorithmStr) {
        final PointerByReference nRenderContextHandle = new PointerByReference(new Pointer(Integer.MAX_VALUE));
        final PointerByReference nTrackerHandle = new PointerByReference();
        // The algorithm string is passed to native code as a wide string.
        final WString psXMLUTF8Algorithm = new WString(algorithmStr);
        MRRUtilities.handleResult(
                MRRLibrary.MIR_Render_CreateAlgorithmWS(
                        nRenderContextHandle,
                        nTrackerHandle,
                        psXMLUTF8Algorithm
                )
        );

        // A tracker value of -1 after creation is treated as a failure and reported with an
        // unchecked exception.
        if (nTrackerHandle.getPointer().getInt(0) == -1) {
            throw new RuntimeException("Invalid Tracker");
        }

        return nRenderContextHandle;
    }

}
