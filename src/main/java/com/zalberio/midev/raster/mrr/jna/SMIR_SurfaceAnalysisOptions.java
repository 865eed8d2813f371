/*
 * Mirrors a native record of two ints for JNA, in getFieldOrder order; ByReference passes it as a
 * pointer and ByValue as a copy.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SMIR_SurfaceAnalysisOptions extends Structure {
    public int Curvature;
    public int SlopeUnits;

    public SMIR_SurfaceAnalysisOptions() {
    }

    protected List<String> getFieldOrder() {
        return Arrays.asList(new String[]{"Curvature", "SlopeUnits"});
    }

    /**
     * Stores the codes unchecked; nothing here enforces which int values the native side accepts.
     */
    public SMIR_SurfaceAnalysisOptions(int Curvature, int SlopeUnits) {
        this.Curvature = Curvature;
        this.SlopeUnits = SlopeUnits;
    }


    public SMIR_SurfaceAnalysisOptions(Pointer peer) {
        super(peer);
    }


    public static class ByReference extends SMIR_SurfaceAnalysisOptions implements Structure.ByReference {
    }

    public static class ByValue extends SMIR_SurfaceAnalysisOptions implements Structure.ByValue {
    }
}
