/*
 * Pairs two slope units with the integer codes 0 and 1. value() gives a constant's code, and
 * type(int) turns a code back into its constant.
 */
package com.zalberio.midev.raster.mrr.jna;

public enum SlopeType {
    MIR_SLOPETYPE_Degree(0),
    MIR_SLOPETYPE_Percentage(1);

    private final int value;

    private SlopeType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * type(1) returns MIR_SLOPETYPE_Percentage, and any code other than 0 or 1 throws
     * IllegalArgumentException.
     */
    public static SlopeType type(int value) {
        for (SlopeType slopeType : SlopeType.values()) {
            if (slopeType.value() == value) {
                return slopeType;
            }
        }
        throw new IllegalArgumentException("The given value doesn't match any type.");
    }

}
