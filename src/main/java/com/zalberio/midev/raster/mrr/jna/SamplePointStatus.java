/*
 * Maps the integer codes 0, 1 and 2 to sample-point states and back. value() gives a constant's
 * code, and type(int) finds the constant for a code.
 */
package com.zalberio.midev.raster.mrr.jna;

public enum SamplePointStatus {
    SamplePoint_Valid(0),
    SamplePoint_Null(1),
    SamplePoint_OffGrid(2);

    private final int value;

    private SamplePointStatus(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Scans the constants in order and returns the one whose code matches, so type(2) gives
     * SamplePoint_OffGrid. A code with no match, such as 3 or -1, throws IllegalArgumentException.
     */
    public static SamplePointStatus type(int value) {
        for (SamplePointStatus samplePointStatus : SamplePointStatus.values()) {
            if (samplePointStatus.value() == value) {
                return samplePointStatus;
            }
        }
        throw new IllegalArgumentException("The given value doesn't match any type.");
    }
}
