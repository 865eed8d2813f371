/*
 * Mirrors a native record of two wide-string pointers and an int for JNA, in the order
 * getFieldOrder gives. Each WString field is passed as a pointer to a null-terminated
 * wide-character string, not copied inline.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.WString;

import java.util.Arrays;
import java.util.List;

public class SMIR_RasterExpressionInputs extends Structure {
    public WString sSrcFilePath;
    public WString sSrcAlias;
    public int nSrcField;

    public SMIR_RasterExpressionInputs() {
    }

    protected List<String> getFieldOrder() {
        return Arrays.asList(new String[]{"sSrcFilePath", "sSrcAlias", "nSrcField"});
    }

    /**
     * Stores the given WString references as they are; JNA converts them to native memory when the
     * structure is written.
     */
    public SMIR_RasterExpressionInputs(WString sSrcFilePath, WString sSrcAlias, int nSrcField) {
        this.sSrcFilePath = sSrcFilePath;
        this.sSrcAlias = sSrcAlias;
        this.nSrcField = nSrcField;
    }


    public SMIR_RasterExpressionInputs(Pointer peer) {
        super(peer);
    }


    public static class ByReference extends SMIR_RasterExpressionInputs implements Structure.ByReference {
    }

    public static class ByValue extends SMIR_RasterExpressionInputs implements Structure.ByValue {
    }
}
