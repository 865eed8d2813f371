/*
 * Maps four bounds resolution levels, from full (0) to low (3), to integer codes and back via
 * value() and type(int).
 */
package com.zalberio.midev.raster.mrr.jna;

public enum MIR_BoundsResolution {
    MIR_BR_FULL(0),
    MIR_BR_HIGH(1),
    MIR_BR_MEDIUM(2),
    MIR_BR_LOW(3);

    private final int value;

    MIR_BoundsResolution(int value) { this.value = value; }
    public int value() { return value; }

    /**
     * Codes above 3 or below 0 throw IllegalArgumentException.
     */
    public static MIR_BoundsResolution type(int value) {
        for (MIR_BoundsResolution type : MIR_BoundsResolution.values()) {
            if (type.value() == value) {
                return type;
            }
        }
        throw new IllegalArgumentException("The given value doesn't match any type.");
    }
}
