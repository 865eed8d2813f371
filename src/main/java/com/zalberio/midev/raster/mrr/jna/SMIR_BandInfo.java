/*
 * JNA mirror of a native per-band description. It holds fixed-width wide-character text buffers,
 * integer codes and flags, scale and offset values, SMIR_Variant values embedded inline, and a
 * nested SMIR_BandInfoState at the end. getFieldOrder fixes the native layout. toString prints
 * every field, including every element of both text arrays.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SMIR_BandInfo extends Structure {

    public int nType;
    /**
     * Java char arrays map to native wchar_t arrays by default in JNA, so these two buffers embed
     * 256 and 4096 wide characters inline; changing either length shifts every later field.
     */
    public char[] sName = new char[256];
    public char[] sXMLMetaData = new char[4096];
    public int nUnitCode;
    public int nDataType;
    public int nStoreDataType;
    /**
     * Byte fields occupy one native byte, and JNA inserts alignment padding before the int that
     * follows, as it would for a C struct.
     */
    public byte bDiscreteValue;
    public int nNullValueType;
    /**
     * Embedded inline rather than by pointer, so the size of SMIR_Variant feeds directly into this
     * structure's size.
     */
    public SMIR_Variant vNullValue;
    public byte bRestrictDecimals;
    public int nMaxDecimals;
    public byte bTransform;
    public double dScale;
    public double dOffset;
    public byte bClip;
    public SMIR_Variant vClipMin;
    public SMIR_Variant vClipMax;
    public int nPredictiveEncoding;
    /**
     * Embedded inline as the final member, after vClipMax.
     */
    public SMIR_BandInfoState DataState;

    public SMIR_BandInfo() {
        super();
    }

    @Override
    protected List<String> getFieldOrder() {
        // Names must match the fields exactly; JNA lays out native memory in this sequence.
        return Arrays.asList("nType", "sName", "sXMLMetaData",
                "nUnitCode", "nDataType", "nStoreDataType", "bDiscreteValue",
                "nNullValueType", "vNullValue", "bRestrictDecimals", "nMaxDecimals",
                "bTransform", "dScale", "dOffset", "bClip", "vClipMin", "vClipMax",
                "nPredictiveEncoding", "DataState");
    }

    public SMIR_BandInfo(Pointer peer) {
        super(peer);
    }

    public static class ByReference extends SMIR_BandInfo implements Structure.ByReference { }
    public static class ByValue extends SMIR_BandInfo implements Structure.ByValue { }

    @Override
    public String toString() {
        // Arrays.toString lists every element, so the output includes all 256 and 4096 characters
        // of the two buffers, trailing zero characters included.
        return "SMIR_BandInfo{" +
                "nType=" + nType +
                ", sName=" + Arrays.toString(sName) +
                ", sXMLMetaData=" + Arrays.toString(sXMLMetaData) +
                ", nUnitCode=" + nUnitCode +
                ", nDataType=" + nDataType +
                ", nStoreDataType=" + nStoreDataType +
                ", bDiscreteValue=" + bDiscreteValue +
                ", nNullValueType=" + nNullValueType +
                ", vNullValue=" + vNullValue +
                ", bRestrictDecimals=" + bRestrictDecimals +
                ", nMaxDecimals=" + nMaxDecimals +
                ", bTransform=" + bTransform +
                ", dScale=" + dScale +
                ", dOffset=" + dOffset +
                ", bClip=" + bClip +
                ", vClipMin=" + vClipMin +
                ", vClipMax=" + vClipMax +
                ", nPredictiveEncoding=" + nPredictiveEncoding +
                ", DataState=" + DataState +
                '}';
    }
}
