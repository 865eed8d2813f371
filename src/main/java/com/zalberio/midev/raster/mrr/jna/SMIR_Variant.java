/*
 * Mirrors a native tagged-value record: an int tag, a one-byte size and a 256-byte inline data
 * buffer. toString prints all three fields and lists the buffer byte by byte.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SMIR_Variant extends Structure {
    public int nType;
    /**
     * Java byte is signed, so stored sizes above 127 read back as negative numbers.
     */
    public byte nSize;
    public byte[] ucData = new byte[256];

    public SMIR_Variant() {
    }

    protected List<String> getFieldOrder() {
        return Arrays.asList(new String[]{"nType", "nSize", "ucData"});
    }

    public SMIR_Variant(int nType, byte nSize, byte[] ucData) {
        this.nType = nType;
        this.nSize = nSize;
        // Only a 256-byte buffer is accepted, since its length fixes the record size that
        // SMIR_VariantArray repeats.
        if ((ucData.length != this.ucData.length))
            throw new IllegalArgumentException("Wrong array size !");
        this.ucData = ucData;
    }


    public SMIR_Variant(Pointer peer) {
        super(peer);

    }


    public static class ByReference extends SMIR_Variant implements Structure.ByReference {
    }

    public static class ByValue extends SMIR_Variant implements Structure.ByValue {
    }

    @Override
    public String toString() {
        return "SMIR_Variant{" +
                "nType=" + nType +
                ", nSize=" + nSize +
                ", ucData=" + Arrays.toString(ucData) +
                '}';
    }
}
