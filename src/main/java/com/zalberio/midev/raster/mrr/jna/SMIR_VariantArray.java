/*
 * Mirrors a native record of a one-byte size followed by 256 inline SMIR_Variant records, which
 * JNA lays out contiguously.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SMIR_VariantArray extends Structure {
    public byte nSize;
    /**
     * Each element is stored inline, so the record always holds 256 variants whatever value nSize
     * holds; the constructor rejects any other array length.
     */
    public SMIR_Variant[] vVariant = new SMIR_Variant[256];

    public SMIR_VariantArray() {
    }

    protected List<String> getFieldOrder() {
        return Arrays.asList(new String[]{"nSize", "vVariant"});
    }

    public SMIR_VariantArray(byte nSize, SMIR_Variant[] vVariant) {
        this.nSize = nSize;
        if ((vVariant.length != this.vVariant.length))
            throw new IllegalArgumentException("Wrong array size !");
        this.vVariant = vVariant;
    }


    public SMIR_VariantArray(Pointer peer) {
        super(peer);


    }


    public static class ByReference extends SMIR_VariantArray implements Structure.ByReference {
    }

    public static class ByValue extends SMIR_VariantArray implements Structure.ByValue {
    }
}
