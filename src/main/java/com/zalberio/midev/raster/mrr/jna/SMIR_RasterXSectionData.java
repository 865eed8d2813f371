/*
 * Mirrors a native header of three ints plus a pointer to SMIR_RasterXSection records, which JNA
 * uses in getFieldOrder order.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SMIR_RasterXSectionData extends Structure {
    public int nField;
    public int nBand;
    public int nCount;

    /**
     * Only the address of the first sample is stored here. Reaching further samples means mapping
     * an array over that address, for example with JNA's toArray and a count the caller supplies.
     */
    public SMIR_RasterXSection.ByReference pRasterXSection;

    public SMIR_RasterXSectionData() {
    }

    protected List<String> getFieldOrder() {
        return Arrays.asList(new String[]{"nField", "nBand", "nCount", "pRasterXSection"});
    }

    public SMIR_RasterXSectionData(int nField, int nBand, int nCount, SMIR_RasterXSection.ByReference pRasterXSection) {
        this.nField = nField;
        this.nBand = nBand;
        this.nCount = nCount;
        this.pRasterXSection = pRasterXSection;
    }


    public SMIR_RasterXSectionData(Pointer peer) {
        super(peer);
    }


    public static class ByReference extends SMIR_RasterXSectionData implements Structure.ByReference {
    }

    public static class ByValue extends SMIR_RasterXSectionData implements Structure.ByValue {
    }
}
