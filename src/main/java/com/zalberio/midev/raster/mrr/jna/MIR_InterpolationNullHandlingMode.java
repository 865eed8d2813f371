/*
 * Lists four null handling modes, from any invalid (0) through the two fifty-percent thresholds to
 * all invalid (3), each with an integer code that value() and type(int) convert.
 */
package com.zalberio.midev.raster.mrr.jna;

public enum MIR_InterpolationNullHandlingMode {
    MIR_AnyInvalid(0),
    MIR_FiftyPercentOrMoreInvalid(1),
    MIR_MoreThanFiftyPercentInvalid(2),
    MIR_AllInvalid(3);

    private final int value;

    MIR_InterpolationNullHandlingMode(int value) { this.value = value; }
    public int value() { return value; }

    /**
     * type(1) gives MIR_FiftyPercentOrMoreInvalid; unknown codes throw.
     */
    public static MIR_InterpolationNullHandlingMode type(int value) {
        for (MIR_InterpolationNullHandlingMode type : MIR_InterpolationNullHandlingMode.values()) {
            if (type.value() == value) {
                return type;
            }
        }
        throw new IllegalArgumentException("The given value doesn't match any type.");
    }
}
