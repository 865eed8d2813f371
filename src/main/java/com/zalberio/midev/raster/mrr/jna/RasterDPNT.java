/*
 * JNA mapping of a native point made of two doubles, x then y, in the layout that getFieldOrder
 * fixes. The ByReference and ByValue subclasses decide whether JNA passes the point as a pointer
 * or copies it inline.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * struct RasterDPNT {
 * double x;
 * double y;
 * };
 */
public class RasterDPNT extends Structure {

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("x", "y");
    }

    public double x;
    public double y;

    public RasterDPNT() {
        super();
    }

    public RasterDPNT(double x, double y) {
        super();
        this.x = x;
        this.y = y;
    }

    /**
     * Views existing native memory at peer rather than allocating new memory.
     */
    public RasterDPNT(Pointer peer) {
        super(peer);
    }

    public static class ByReference extends RasterDPNT implements Structure.ByReference { }
    public static class ByValue extends RasterDPNT implements Structure.ByValue { }
}
