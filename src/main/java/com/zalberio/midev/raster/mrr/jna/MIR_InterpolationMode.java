package com.zalberio.midev.raster.mrr.jna;

/**
 * Interpolation modes: point interpolation for values without extent,
 * area interpolation for values with an extent.
 */
public enum MIR_InterpolationMode {
    /**
     * Integration has no label, unlike the other three modes.
     */
    MIR_Point(0),        ///< point interpolation
    MIR_Integration(1),
    MIR_AreaWeighted(2),	///< area weighted
    MIR_AreaMax(3);        ///< take maximum portion of any area


    private final int value;

    MIR_InterpolationMode(int value) { this.value = value; }
    public int value() { return value; }

    /**
     * Codes outside 0..3 throw IllegalArgumentException.
     */
    public static MIR_InterpolationMode type(int value) {
        for (MIR_InterpolationMode type : MIR_InterpolationMode.values()) {
            if (type.value() == value) {
                return type;
            }
        }
        throw new IllegalArgumentException("The given value doesn't match any type.");
    }
}
