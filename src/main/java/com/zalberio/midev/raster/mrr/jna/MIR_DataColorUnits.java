/*
 * Maps each unit choice (absolute, percentage, percentile, or undefined as -1) to an integer code;
 * value() and type(int) convert between the two.
 */
package com.zalberio.midev.raster.mrr.jna;

public enum MIR_DataColorUnits {
    MIR_DCUNITS_Undefined(-1),
    MIR_DCUNITS_Absolute(0),
    MIR_DCUNITS_Percentage(1),
    MIR_DCUNITS_Percentile(2);

    private final int value;

    MIR_DataColorUnits(int value) { this.value = value; }
    public int value() { return value; }

    /**
     * type(1) returns MIR_DCUNITS_Percentage; codes outside -1..2 throw.
     */
    public static MIR_DataColorUnits type(int value) {
        for (MIR_DataColorUnits type : MIR_DataColorUnits.values()) {
            if (type.value() == value) {
                return type;
            }
        }
        throw new IllegalArgumentException("The given value doesn't match any type.");
    }
}
