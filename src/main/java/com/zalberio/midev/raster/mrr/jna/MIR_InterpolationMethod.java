/*
 * Maps interpolation methods, nearest through cubic plus a default choice, to integer codes 0..4
 * and back.
 */
package com.zalberio.midev.raster.mrr.jna;

public enum MIR_InterpolationMethod {
    Interp_Nearest(0),
    Interp_Linear(1),
    Interp_CubicOperator(2),
    Interp_Cubic(3),
    Interp_Default(4);

    private final int value;

    MIR_InterpolationMethod(int value) { this.value = value; }
    public int value() { return value; }

    /**
     * Interp_Default carries code 4, so type(4) returns it; 5 or higher throws.
     */
    public static MIR_InterpolationMethod type(int value) {
        for (MIR_InterpolationMethod type : MIR_InterpolationMethod.values()) {
            if (type.value() == value) {
                return type;
            }
        }
        throw new IllegalArgumentException("The given value doesn't match any type.");
    }
}
