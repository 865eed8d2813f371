/*
 * Holds an output slot that native calls fill with a pointer to a wide-character string. getString
 * dereferences the slot and reads that string. close releases the string only if the slot no
 * longer holds the Integer.MAX_VALUE marker set at construction.
 */
package com.zalberio.midev.raster.mrr;

import com.zalberio.midev.raster.mrr.jna.MRRLibrary;
import com.zalberio.midev.raster.mrr.utils.MRRUtilities;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import java.io.Closeable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides a handler for the Xml String generated at various intermediate levels of processing.
 */
public final class PointerToStringHandle implements Closeable {

    private static final Logger LOG = LoggerFactory.getLogger(PointerToStringHandle.class);

    private final PointerByReference ppwsXMLString;


    public PointerToStringHandle() {
        Pointer pointer = new Pointer(Integer.MAX_VALUE);
        ppwsXMLString = new PointerByReference(pointer);
    }

    /**
     * Passed to native functions that write the string pointer into this slot.
     */
    public PointerByReference getNativeHandle() {
        return ppwsXMLString;
    }

    /**
     * Needs the slot to have been filled by a native call first; otherwise it dereferences the
     * marker value.
     */
    public String getString() {
        final Pointer pwsText = ppwsXMLString.getPointer();
        final Pointer pointer = pwsText.getPointer(0);
        return pointer.getWideString(0);
    }

    @Override
    public void close() {
        if (LOG.isDebugEnabled()) {
            LOG.debug("MIR_AlgBld_Destroy invoked.");
        }
        Pointer p = ppwsXMLString.getPointer();
        // Skips the release when no native call has stored a string.
        if (p.getInt(0) != Integer.MAX_VALUE) {
            MRRUtilities.handleResult(
                    MRRLibrary.MIR_ReleaseString(ppwsXMLString)
            );
        }
    }
}
