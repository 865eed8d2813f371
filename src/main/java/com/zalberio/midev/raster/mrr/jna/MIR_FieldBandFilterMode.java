package com.zalberio.midev.raster.mrr.jna;

/**
 * Filter modes widen step by step, from the first field with its first band up to all fields with
 * all bands.
 */
public enum MIR_FieldBandFilterMode {
    FieldAndBand(0),	///< returns the first field with the first band
    FieldAndBands(1),	///< returns the first field with all bands
    FieldAndAllBands(2), ///< returns the first field with all bands and all components
    AllFieldsAndAllBands(3);	///< returns all fields with all bands.

    private final int value;

    MIR_FieldBandFilterMode(int value) { this.value = value; }
    public int value() { return value; }

    /**
     * Codes outside 0..3 throw.
     */
    public static MIR_FieldBandFilterMode type(int value) {
        for (MIR_FieldBandFilterMode type : MIR_FieldBandFilterMode.values()) {
            if (type.value() == value) {
                return type;
            }
        }
        throw new IllegalArgumentException("The given value doesn't match any type.");
    }
}
