/*
 * JNA structure pairing an SMIR_RasterInput embedded inline with a band name. JNA passes the name
 * to native code as a pointer to a wide-character string.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.WString;

import java.util.Arrays;
import java.util.List;

public class SMIR_CombineRasterBandInfo extends Structure {
    public SMIR_RasterInput sRasterInputs;
    /**
     * In native memory a WString field takes the size of one pointer. JNA writes the characters to
     * separately allocated native memory when the structure is written.
     */
    public WString pwsBandName;

    public SMIR_CombineRasterBandInfo() {
        super();
    }

    protected List<String> getFieldOrder() {
        return Arrays.asList("sRasterInputs",
                "pwsBandName"
        );
    }

    public SMIR_CombineRasterBandInfo(SMIR_RasterInput sRasterInputs, WString pwsBandName) {
        super();
        this.sRasterInputs = sRasterInputs;
        this.pwsBandName = pwsBandName;
    }

    public SMIR_CombineRasterBandInfo(Pointer peer) {
        super(peer);
    }

    public static class ByReference extends SMIR_CombineRasterBandInfo implements Structure.ByReference {}
    public static class ByValue extends SMIR_CombineRasterBandInfo implements Structure.ByValue {}
}
