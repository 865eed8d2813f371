/*
 * JNA structure for a rectangular extent: minimum and maximum x and y as doubles, in the order
 * xMin, yMin, xMax, yMax, followed by a one-byte validity flag.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SMIR_ClipExtent extends Structure {

    public double xMin;
    public double yMin;
    public double xMax;
    public double yMax;
    public byte bIsValid;

    public SMIR_ClipExtent() {
        super();
    }

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("xMin", "yMin", "xMax", "yMax", "bIsValid");
    }

    /**
     * Values are stored exactly as given; nothing checks that xMin does not exceed xMax or that
     * yMin does not exceed yMax.
     */
    public SMIR_ClipExtent(double xMin, double yMin, double xMax, double yMax, byte bIsValid) {
        super();
        this.xMin = xMin;
        this.yMin = yMin;
        this.xMax = xMax;
        this.yMax = yMax;
        this.bIsValid = bIsValid;
    }

    public SMIR_ClipExtent(Pointer peer) {
        super(peer);
    }

    public static class ByReference extends SMIR_ClipExtent implements Structure.ByReference { }
    public static class ByValue extends SMIR_ClipExtent implements Structure.ByValue { }
}
