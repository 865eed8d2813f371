package com.zalberio.midev.raster.mrr.jna;

/**
 * File role codes 0..17. NONE is 0 here, unlike the -1 used by several other enums in this
 * package.
 */
public enum MIR_FILE_CLASS {
    MIR_FILECLASS_NONE(0),         ///< undefined class
    MIR_FILECLASS_USER(1),         ///< user data
    MIR_FILECLASS_ARCHIVE(2),       ///< archive file
    MIR_FILECLASS_RASTER(3),       ///< main raster file
    MIR_FILECLASS_HEADER(4),       ///< header file
    MIR_FILECLASS_GEOREF(5),       ///< georeferencing file
    MIR_FILECLASS_COORDSYS(6),      ///< coordinate system file
    MIR_FILECLASS_INDEX(7),         ///< index file
    MIR_FILECLASS_DATA(8),          ///< raster data file
    MIR_FILECLASS_TILE(9),          ///< raster tile file
    MIR_FILECLASS_STATISTICS(10),    ///< statistics file
    MIR_FILECLASS_COLOUR(11),        ///< colour definition file
    /**
     * PERC, PPRC and GHX carry no label; their roles are given only by the native side.
     */
    MIR_FILECLASS_PERC(12),
    MIR_FILECLASS_PPRC(13),
    MIR_FILECLASS_GHX(14),
    MIR_FILECLASS_TEMP(15),          ///< temporary file
    MIR_FILECLASS_DIRECTORY(16),    ///< raster directory
    MIR_FILECLASS_TAB(17);         ///< TAB file

    private final int value;

    MIR_FILE_CLASS(int value) { this.value = value; }
    public int value() { return value; }

    /**
     * Linear lookup; codes outside 0..17 throw IllegalArgumentException.
     */
    public static MIR_FILE_CLASS type(int value) {
        for (MIR_FILE_CLASS type : MIR_FILE_CLASS.values()) {
            if (type.value() == value) {
                return type;
            }
        }
        throw new IllegalArgumentException("The given value doesn't match any type.");
    }
}
