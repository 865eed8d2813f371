/*
 * Static helpers that query a native algorithm builder through MRRLibrary. Each takes either a
 * builder handle or a raster path. For a path, a temporary MRRAlgorithmHandle is opened and then
 * closed by try-with-resources. Text results come back through a PointerToStringHandle that is
 * read inside its try block, before it is closed. The layer helpers walk layers by index and map
 * native int codes back to MIR_AlgLayerType.
 */
package com.zalberio.midev.raster.mrr.renderer.algorithm;

import com.zalberio.midev.raster.mrr.PointerToStringHandle;
import com.zalberio.midev.raster.mrr.jna.MIR_AlgLayerType;
import com.zalberio.midev.raster.mrr.jna.MRRLibrary;
import com.zalberio.midev.raster.mrr.utils.MRRUtilities;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;

/**
 * Utility class that interacts with the low level algorithm builder API and
 * provides a framework of utility methods around the algorithm builders lifetime.
 *
 */
public final class AlgorithmBuilderUtilities {

    public static String getAlgorithmString(String argRasterFilePath) {
        // The temporary handle has no layer or data type, so it is built from the GHX file or the
        // defaults. It is closed after the string has been produced.
        try (MRRAlgorithmHandle handle = new MRRAlgorithmHandle(argRasterFilePath)) {
            return getAlgorithmString(handle.getHandle());
        }
    }


    /**
     * Retrieves the algorithm xml as a string.
     */
    public static String getAlgorithmString(LongByReference argAlgBldHandle) {
        // A fresh out-parameter for the native call; its value is not read afterwards.
        LongByReference nTrackerHandle = new LongByReference();
        try (PointerToStringHandle stringHandle = new PointerToStringHandle()) {
            // The native call fills the string handle's pointer. getString runs inside the try, so
            // the text is read before the handle is closed.
            MRRUtilities.handleResult(MRRLibrary.MIR_AlgBld_GetAlgorithmWStr(argAlgBldHandle, nTrackerHandle, stringHandle.getNativeHandle()));
            return stringHandle.getString();
        }
    }

    public static String getCoordinateSystem(String argRasterFilePath) {
        try (MRRAlgorithmHandle handle = new MRRAlgorithmHandle(argRasterFilePath)) {
            return getCoordinateSystem(handle.getHandle());
        }
    }

    /**
     * Reads the builder's coordinate system text using the same string-handle pattern as the
     * algorithm XML.
     */
    private static String getCoordinateSystem(LongByReference argAlgBldHandle) {
        try (PointerToStringHandle stringHandle = new PointerToStringHandle()) {
            MRRUtilities.handleResult(MRRLibrary.MIR_AlgBld_GetAlgCoordinateSystem(argAlgBldHandle, stringHandle.getNativeHandle()));
            return stringHandle.getString();
        }
    }

    public static MIR_AlgLayerType getEnabledLayerType(LongByReference argAlgBldHandle) {
        final IntByReference eType = new IntByReference();
        // Finds the first enabled layer and asks for its type. This throws if no layer is enabled.
        final int nLayer = getEnabledLayerIndex(argAlgBldHandle);
        return getAlgLayerType(argAlgBldHandle, nLayer);
    }

    public static int getEnabledLayerIndex(LongByReference argAlgBldHandle) {
        IntByReference nLayerCount = new IntByReference();
        MRRUtilities.handleResult(MRRLibrary.MIR_AlgBld_GetAlgLayerCount(argAlgBldHandle, nLayerCount));
        // Layers are checked in index order and the first whose enable flag reads 1 wins. For
        // example, flags 0, 1, 1 give index 1.
        for (int i = 0; i < nLayerCount.getValue(); i++) {
            IntByReference bEnable = new IntByReference();
            IntByReference nLayer = new IntByReference(i);
            MRRUtilities.handleResult(MRRLibrary.MIR_AlgBld_GetLayerEnable(argAlgBldHandle, nLayer, bEnable));
            if (bEnable.getValue() == 1) {
                return i;
            }
        }
        // Reached when the count is zero or no flag equals 1. Building the message makes one more
        // native call, for the algorithm XML.
        throw new RuntimeException("No Layer is enabled for algorithm " + getAlgorithmString(argAlgBldHandle));
    }

    public static String getRasterFilePath(MRRAlgorithmHandle argAlgorithmHandle) {
        return getRasterFilePath(argAlgorithmHandle.getHandle());
    }

    public static String getRasterFilePath(LongByReference argAlgorithmHandle) {
        try (PointerToStringHandle stringHandle = new PointerToStringHandle()) {
            // The source and file out-parameters are passed but not read; only the path string is
            // returned.
            final LongByReference source = new LongByReference();
            final LongByReference nFile = new LongByReference();
            MRRLibrary.MIR_AlgBld_GetRasterSourceFile(argAlgorithmHandle, source, nFile, stringHandle.getNativeHandle());
            return stringHandle.getString();
        }
    }

    public static String getRasterSourceName(MRRAlgorithmHandle argAlgorithmHandle) {
        return getRasterSourceName(argAlgorithmHandle.getHandle());
    }

    public static String getRasterSourceName(LongByReference argAlgorithmHandle) {
        try (PointerToStringHandle stringHandle = new PointerToStringHandle()) {
            final LongByReference source = new LongByReference();
            // Same pattern as the file path lookup, returning only the source name text.
            MRRLibrary.MIR_AlgBld_GetRasterSourceName(argAlgorithmHandle, source, stringHandle.getNativeHandle());
            return stringHandle.getString();
        }
    }

    /**
     * The index is passed by reference, and the returned int is turned back into the enum by
     * MIR_AlgLayerType.type.
     */
    public static MIR_AlgLayerType getAlgLayerType(LongByReference argAlgBldHandle, int argLayerIndex) {
        final IntByReference eType = new IntByReference();
        MRRUtilities.handleResult(MRRLibrary.MIR_AlgBld_GetLayerType(argAlgBldHandle, new IntByReference(argLayerIndex), eType));
        return MIR_AlgLayerType.type(eType.getValue());
    }
}
