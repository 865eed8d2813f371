/*
 * Mirrors a native raster-input record: a 1024-char inline wide-character path buffer followed by
 * three ints, laid out by JNA in getFieldOrder order.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SMIR_RasterInput extends Structure {
    /**
     * Unlike the halved byte counts in SMIR_RasterInfo, 1024 here is already the char count.
     */
    public char[] pwsRasterPath = new char[1024];
    public int nField;
    public int nBand;
    public int nEvent;

    public SMIR_RasterInput() {
    }

    protected List<String> getFieldOrder() {
        return Arrays.asList(new String[]{"pwsRasterPath", "nField", "nBand", "nEvent"});
    }

    public SMIR_RasterInput(char[] pwsRasterPath, int nField, int nBand, int nEvent) {
        // Any length other than 1024 throws, since the ints after the buffer sit at offsets that
        // depend on its size.
        if ((pwsRasterPath.length != this.pwsRasterPath.length))
            throw new IllegalArgumentException("Wrong array size !");
        this.pwsRasterPath = pwsRasterPath;
        this.nField = nField;
        this.nBand = nBand;
        this.nEvent = nEvent;
    }


    public SMIR_RasterInput(Pointer peer) {
        super(peer);
    }


    public static class ByReference extends SMIR_RasterInput implements Structure.ByReference {
    }

    public static class ByValue extends SMIR_RasterInput implements Structure.ByValue {
    }
}
