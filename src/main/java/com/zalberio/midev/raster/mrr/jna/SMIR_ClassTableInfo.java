/*
 * JNA structure for a class table: a 256-element wide-character name, an int field count, and 256
 * SMIR_ClassTableFieldInfo structures embedded inline. The three-argument constructor checks both
 * array lengths, and the Pointer constructor maps over existing native memory.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SMIR_ClassTableInfo extends Structure {
    public char[] sName = new char[256];
    public int nFieldCount;
    /**
     * An array of structures inside a structure is embedded inline, so this member alone takes 256
     * times the size of SMIR_ClassTableFieldInfo.
     */
    public SMIR_ClassTableFieldInfo[] vFieldInfo =
            new SMIR_ClassTableFieldInfo[256];

    public SMIR_ClassTableInfo() {
        super();
    }

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("sName", "nFieldCount", "vFieldInfo");
    }

    /**
     * Both arrays must have exactly 256 elements, or IllegalArgumentException is thrown. sName is
     * checked before any assignment, and vFieldInfo only after sName and nFieldCount are already
     * set. nFieldCount is stored as given and is not compared with the array contents. Both arrays
     * are kept by reference, not copied.
     */
    public SMIR_ClassTableInfo(char[] sName, int nFieldCount, SMIR_ClassTableFieldInfo[] vFieldInfo) {
        super();
        if (sName.length != this.sName.length) throw new IllegalArgumentException("Wrong array size !");
        this.sName = sName;
        this.nFieldCount = nFieldCount;
        if (vFieldInfo.length != this.vFieldInfo.length) throw new IllegalArgumentException("Wrong array size !");
        this.vFieldInfo = vFieldInfo;
    }

    public SMIR_ClassTableInfo(Pointer peer) {
        super(peer);
    }

    public static class ByReference extends SMIR_ClassTableInfo implements Structure.ByReference { }
    public static class ByValue extends SMIR_ClassTableInfo implements Structure.ByValue { }
}
