/*
 * Names the fields of a class table, from class and value to single colour channels, each with an
 * integer code; type(int) turns a code back into a constant.
 */
package com.zalberio.midev.raster.mrr.jna;

public enum MIR_ClassTableFieldType {
    MIR_TFT_Undefined(-1),
    MIR_TFT_Class(0),
    MIR_TFT_Value(1),
    MIR_TFT_Colour(2),
    MIR_TFT_Label(3),
    MIR_TFT_Data(4),
    MIR_TFT_ColourR(5),
    MIR_TFT_ColourG(6),
    MIR_TFT_ColourB(7);

    private int value;

    MIR_ClassTableFieldType(int value) { this.value = value; }
    public int value() { return value; }
    /**
     * type(6) yields MIR_TFT_ColourG, and -1 maps to MIR_TFT_Undefined rather than failing.
     */
    public static MIR_ClassTableFieldType type(int value) {
        for (MIR_ClassTableFieldType type : MIR_ClassTableFieldType.values()) {
            if (type.value() == value) {
                return type;
            }
        }
        throw new IllegalArgumentException("The given value doesn't match any type.");
    }
}
