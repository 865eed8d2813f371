package com.zalberio.midev.raster.mrr.jna;

/**
 * Input file formats. The four ASCII variants differ only in their separator, with USER_DELIMITER
 * taking a caller-chosen one.
 */
public enum MIR_InputFileType {
    MIR_IFT_ASCII_TAB(0),				///< ASCII Files : Tab separated values
    MIR_IFT_ASCII_SPACE(1),			///< ASCII Files : Space separated values
    MIR_IFT_ASCII_CSV(2),				///< ASCII Files : Comma separated values
    MIR_IFT_LAS(3),					///< LAS
    MIR_IFT_MAPINFO_TAB(4),			///< MapInfo TAB table
    MIR_IFT_ASCII_USER_DELIMITER(5);	///< ASCII Files : User separated values

    private final int value;

    MIR_InputFileType(int value) { this.value = value; }
    public int value() { return value; }

    public static MIR_InputFileType type(int value) {
        for (MIR_InputFileType type : MIR_InputFileType.values()) {
            if (type.value() == value) {
                return type;
            }
        }
        throw new IllegalArgumentException("The given value doesn't match any type.");
    }
}
