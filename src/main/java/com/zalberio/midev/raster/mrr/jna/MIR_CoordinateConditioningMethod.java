/*
 * Gives each coordinate conditioning choice an integer code and converts with value() and
 * type(int).
 */
package com.zalberio.midev.raster.mrr.jna;

/**
 * Coordinate conditioning methods: none, rectangular area of interest or polygonal area of interest.
 */
public enum MIR_CoordinateConditioningMethod {
    MIR_CoordinateConditioning_None(0),
    MIR_CoordinateConditioning_Rectangle(1),
    MIR_CoordinateConditioning_Polygon(2);

    private final int value;

    MIR_CoordinateConditioningMethod(int value) { this.value = value; }
    public int value() { return value; }

    /**
     * Walks values() in declaration order and returns the match, e.g. type(2) gives
     * MIR_CoordinateConditioning_Polygon; any other code, including -1, throws
     * IllegalArgumentException.
     */
    public static MIR_CoordinateConditioningMethod type(int value) {
        for (MIR_CoordinateConditioningMethod type : MIR_CoordinateConditioningMethod.values()) {
            if (type.value() == value) {
                return type;
            }
        }
        throw new IllegalArgumentException("The given value doesn't match any type.");
    }
}
