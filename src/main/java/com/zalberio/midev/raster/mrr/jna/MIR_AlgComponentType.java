/*
 * Maps each algorithm component kind to a fixed integer code and back; value() gives the code and
 * type(int) scans the constants to recover one, so codes must stay unique.
 */
package com.zalberio.midev.raster.mrr.jna;

public enum MIR_AlgComponentType {
    MIR_ALGCOMTYPE_NONE(-1),
    MIR_ALGCOMTYPE_MASK(0),
    MIR_ALGCOMTYPE_IMAGE(1),
    MIR_ALGCOMTYPE_COLOR(2),
    MIR_ALGCOMTYPE_RED(3),
    MIR_ALGCOMTYPE_GREEN(4),
    MIR_ALGCOMTYPE_BLUE(5),
    MIR_ALGCOMTYPE_OPACITY(6),
    MIR_ALGCOMTYPE_INTENSITY(7),
    MIR_ALGCOMTYPE_CONTOUR(8),
    MIR_ALGCOMTYPE_PRIMARY(9),
    MIR_ALGCOMTYPE_SECONDARY(10),
    MIR_ALGCOMTYPE_PRIMARYCOLOR(11);

    private final int value;

    MIR_AlgComponentType(int value) { this.value = value; }
    public int value() { return value; }

    /**
     * Linear search over values(): type(9) returns MIR_ALGCOMTYPE_PRIMARY, while type(12) matches
     * nothing and throws.
     */
    public static MIR_AlgComponentType type(int value) {
        for (MIR_AlgComponentType type : MIR_AlgComponentType.values()) {
            if (type.value() == value) {
                return type;
            }
        }
        throw new IllegalArgumentException("The given value doesn't match any type.");
    }
}
