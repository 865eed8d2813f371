/*
 * Mirrors a native record of two ints and a wide-string pointer for JNA, in the order
 * getFieldOrder gives.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.WString;

import java.util.Arrays;
import java.util.List;

public class SMIR_TableRecordEditInfo extends Structure {
    public int nClassIndex;
    /**
     * Colour is a single int here, unlike the byte-plus-int colorInfo record in SMIR_ReclassInfo.
     */
    public int newClassColor;
    /**
     * When JNA writes the structure, a WString field becomes a pointer to a null-terminated
     * wide-character copy, and null becomes a null pointer.
     */
    public WString pszNewClassName;

    public SMIR_TableRecordEditInfo() {
    }

    protected List<String> getFieldOrder() {
        return Arrays.asList(new String[]{"nClassIndex", "newClassColor", "pszNewClassName"});
    }

    public SMIR_TableRecordEditInfo(int nClassIndex, int newClassColor, WString pszNewClassName) {
        this.nClassIndex = nClassIndex;
        this.newClassColor = newClassColor;
        this.pszNewClassName = pszNewClassName;
    }


    public SMIR_TableRecordEditInfo(Pointer peer) {
        super(peer);
    }


    public static class ByReference extends SMIR_TableRecordEditInfo implements Structure.ByReference {
    }

    public static class ByValue extends SMIR_TableRecordEditInfo implements Structure.ByValue {
    }
}
