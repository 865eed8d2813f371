/*
 * Pairs three surface analyses with the codes 0 to 2. value() converts a constant to its code, and
 * type(int) converts a code back.
 */
package com.zalberio.midev.raster.mrr.jna;

public enum SurfaceAnalysisType {
    MIR_Slope(0),
    MIR_Aspect(1),
    MIR_Curvature(2);

    private final int value;

    private SurfaceAnalysisType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Runs a linear scan over values(), so type(2) yields MIR_Curvature. An unknown code throws
     * IllegalArgumentException instead of returning null.
     */
    public static SurfaceAnalysisType type(int value) {
        for (SurfaceAnalysisType surfaceAnalysisType : SurfaceAnalysisType.values()) {
            if (surfaceAnalysisType.value() == value) {
                return surfaceAnalysisType;
            }
        }
        throw new IllegalArgumentException("The given value doesn't match any type.");
    }

}
