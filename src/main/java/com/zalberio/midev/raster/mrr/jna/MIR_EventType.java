/*
 * Two event kinds, partial (0) and total (1), with conversion between constant and integer code.
 */
package com.zalberio.midev.raster.mrr.jna;

public enum MIR_EventType {
    MIR_EET_Partial(0),
    MIR_EET_Total(1);

    private final int value;

    MIR_EventType(int value) { this.value = value; }
    public int value() { return value; }

    /**
     * Any code other than 0 or 1 throws IllegalArgumentException.
     */
    public static MIR_EventType type(int value) {
        for (MIR_EventType type : MIR_EventType.values()) {
            if (type.value() == value) {
                return type;
            }
        }
        throw new IllegalArgumentException("The given value doesn't match any type.");
    }
}
