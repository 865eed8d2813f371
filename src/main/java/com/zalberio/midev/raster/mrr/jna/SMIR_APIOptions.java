/*
 * JNA structure that holds four option structures inline, in the order getFieldOrder lists them.
 * Native memory is laid out in that order, so reordering the list moves every nested block. The
 * four-argument constructor stores the given references, and the Pointer constructor maps this
 * structure over existing native memory.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SMIR_APIOptions extends Structure {
    /**
     * These fields are declared as plain structure types, not ByReference, so JNA embeds each
     * nested structure's fields directly in this one instead of storing pointers.
     */
    public SMIR_CreationOptions cCreationOptions;
    public SMIR_FinalisationOptions cFinalisationOptions;
    public SMIR_FieldBandFilter cFieldBandFilter;
    public SMIR_ClipExtent cClipExtent;

    public SMIR_APIOptions() {
        super();
    }

    /**
     * Each entry must match a field name exactly, because JNA computes native offsets from this
     * sequence.
     */
    protected List<String> getFieldOrder() {
        return Arrays.asList(
                "cCreationOptions",
                "cFinalisationOptions",
                "cFieldBandFilter",
                "cClipExtent");
    }

    /**
     * @param cCreationOptions      {@link SMIR_CreationOptions}
     * @param cFinalisationOptions  {@link SMIR_FinalisationOptions}
     * @param cFieldBandFilter      {@link SMIR_FieldBandFilter}
     * @param cClipExtent           {@link SMIR_ClipExtent}
     */
    public SMIR_APIOptions(SMIR_CreationOptions cCreationOptions, SMIR_FinalisationOptions cFinalisationOptions, SMIR_FieldBandFilter cFieldBandFilter, SMIR_ClipExtent cClipExtent) {
        super();
        this.cCreationOptions = cCreationOptions;
        this.cFinalisationOptions = cFinalisationOptions;
        this.cFieldBandFilter = cFieldBandFilter;
        this.cClipExtent = cClipExtent;
    }

    public SMIR_APIOptions(Pointer peer) {
        super(peer);
    }

    public static class ByReference extends SMIR_APIOptions implements Structure.ByReference { }
    public static class ByValue extends SMIR_APIOptions implements Structure.ByValue { }
}
