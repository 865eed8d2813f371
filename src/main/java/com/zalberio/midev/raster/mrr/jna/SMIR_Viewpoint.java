/*
 * Mirrors a native record of three doubles for JNA, laid out in getFieldOrder order with no
 * padding between them; ByReference passes it as a pointer and ByValue as a copy.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SMIR_Viewpoint extends Structure {
    public double dOriginX;
    public double dOriginY;
    public double dOffset;

    public SMIR_Viewpoint() {
    }

    protected List<String> getFieldOrder() {
        return Arrays.asList(new String[]{"dOriginX", "dOriginY", "dOffset"});
    }

    public SMIR_Viewpoint(double dOriginX, double dOriginY, double dOffset) {
        this.dOriginX = dOriginX;
        this.dOriginY = dOriginY;
        this.dOffset = dOffset;
    }


    /**
     * Wraps existing native memory at peer instead of allocating; the fields stay at their
     * defaults until read() copies the native values in.
     */
    public SMIR_Viewpoint(Pointer peer) {
        super(peer);
    }


    public static class ByReference extends SMIR_Viewpoint implements Structure.ByReference {
    }

    public static class ByValue extends SMIR_Viewpoint implements Structure.ByValue {
    }
}
