/*
 * Holds the options record passed to native polygonisation code: two single-byte flags, an int and
 * a pointer to SMIR_PolygonisationLevel records. JNA lays fields out in getFieldOrder order, so
 * that list must match the native declaration field for field.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SMIR_PolygoniseParameter extends Structure {
    public byte bFillFromSourceRaster;
    public byte bOutlineFromSourceRaster;

    public int nCount;
    /**
     * C type : SMIR_PolygonisationLevel*
     */
    public SMIR_PolygonisationLevel.ByReference pPolygonisationLevels;

    public SMIR_PolygoniseParameter() {
    }

    protected List<String> getFieldOrder() {
        return Arrays.asList(new String[]{"bFillFromSourceRaster", "bOutlineFromSourceRaster", "nCount", "pPolygonisationLevels"});
    }

    public SMIR_PolygoniseParameter(byte bFillFromSourceRaster, byte bOutlineFromSourceRaster, int nCount, SMIR_PolygonisationLevel.ByReference pPolygonisationLevels) {
        this.bFillFromSourceRaster = bFillFromSourceRaster;
        this.bOutlineFromSourceRaster = bOutlineFromSourceRaster;
        this.nCount = nCount;
        this.pPolygonisationLevels = pPolygonisationLevels;
    }


    public SMIR_PolygoniseParameter(Pointer peer) {
        super(peer);
    }


    public static class ByReference extends SMIR_PolygoniseParameter implements Structure.ByReference {
    }

    public static class ByValue extends SMIR_PolygoniseParameter implements Structure.ByValue {
    }
}
