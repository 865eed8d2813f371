/*
 * Distinguishes an extent given in cells (0) from one given as extents (1), with code conversion
 * through value() and type(int).
 */
package com.zalberio.midev.raster.mrr.jna;

public enum MIR_ExtentType {
    MIR_ET_CELLS(0),
    MIR_ET_EXTENTS(1);

    private final int value;

    MIR_ExtentType(int value) { this.value = value; }
    public int value() { return value; }

    /**
     * Codes other than 0 and 1 throw.
     */
    public static MIR_ExtentType type(int value) {
        for (MIR_ExtentType type : MIR_ExtentType.values()) {
            if (type.value() == value) {
                return type;
            }
        }
        throw new IllegalArgumentException("The given value doesn't match any type.");
    }
}
