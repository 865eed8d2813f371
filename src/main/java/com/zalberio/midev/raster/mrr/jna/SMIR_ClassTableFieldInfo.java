/*
 * JNA structure describing one class-table field: a 256-element wide-character name followed by
 * two int codes. SMIR_ClassTableInfo embeds 256 of these inline.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SMIR_ClassTableFieldInfo extends Structure {
    public char[] sName = new char[256];
    public int nType;
    public int nDataType;

    public SMIR_ClassTableFieldInfo() {
        super();
    }

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("sName", "nType", "nDataType");
    }

    /**
     * @param sName must hold exactly 256 characters
     */
    public SMIR_ClassTableFieldInfo(char[] sName, int nType, int nDataType) {
        super();
        // The length check keeps the native layout at exactly 256 characters, and it runs before
        // any field is set. An array of 255 or 257 elements throws IllegalArgumentException, and a
        // null array fails with NullPointerException on .length. The caller's array is stored as
        // is, so later writes to it change this structure's Java-side name.
        if (sName.length != this.sName.length) throw new IllegalArgumentException("Wrong array size !");
        this.sName = sName;
        this.nType = nType;
        this.nDataType = nDataType;
    }

    public SMIR_ClassTableFieldInfo(Pointer peer) {
        super(peer);
    }

    public static class ByReference extends SMIR_ClassTableFieldInfo implements Structure.ByReference { }
    public static class ByValue extends SMIR_ClassTableFieldInfo implements Structure.ByValue { }
}
