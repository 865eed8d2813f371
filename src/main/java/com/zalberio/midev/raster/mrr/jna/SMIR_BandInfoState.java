/*
 * JNA structure of eighteen two-byte arrays that SMIR_BandInfo embeds as its DataState member. The
 * arrays follow the same names and order as SMIR_BandInfo's own fields, leaving out DataState
 * itself. getFieldOrder fixes that order in native memory.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SMIR_BandInfoState extends Structure {

    /**
     * Each byte[2] is embedded inline as two bytes, and byte-only members need no alignment
     * padding, so the whole structure occupies 36 bytes.
     */
    public byte[] nType = new byte[2];
    public byte[] nName = new byte[2];
    public byte[] nXMLMetaData = new byte[2];
    public byte[] nUnitCode = new byte[2];
    public byte[] nDataType = new byte[2];
    public byte[] nStoreDataType = new byte[2];
    public byte[] nDiscreteValue = new byte[2];
    public byte[] nNullValueType = new byte[2];
    public byte[] nNullValue = new byte[2];
    public byte[] nRestrictDecimals = new byte[2];
    public byte[] nMaxDecimals = new byte[2];
    public byte[] nTransform = new byte[2];
    public byte[] nScale = new byte[2];
    public byte[] nOffset = new byte[2];
    public byte[] nClip = new byte[2];
    public byte[] nClipMin = new byte[2];
    public byte[] nClipMax = new byte[2];
    public byte[] nPredictiveEncoding = new byte[2];

    public SMIR_BandInfoState() {
        super();
    }

    @Override
    protected List<String> getFieldOrder() {
        // This list follows SMIR_BandInfo's field order entry for entry; adding a field there and
        // not here, or listing it in a different place, puts the entries out of step.
        return Arrays.asList("nType", "nName", "nXMLMetaData", "nUnitCode",
                "nDataType", "nStoreDataType", "nDiscreteValue", "nNullValueType",
                "nNullValue", "nRestrictDecimals", "nMaxDecimals", "nTransform",
                "nScale", "nOffset", "nClip", "nClipMin", "nClipMax", "nPredictiveEncoding");
    }

    public SMIR_BandInfoState(Pointer peer) {
        super(peer);
    }

    public static class ByReference extends SMIR_BandInfoState implements Structure.ByReference { }
    public static class ByValue extends SMIR_BandInfoState implements Structure.ByValue { }
}
