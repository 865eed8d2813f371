package com.zalberio.midev.raster.iso8211;

/**
 * The possible values for ISO8211 field types.
 */
public enum ISOFieldType {
    /**
     * ISOFieldDef maps no format letter to IFT_DEGREE.
     */
    IFT_NONE,
    IFT_STRING,
    IFT_LONG,
    IFT_FLOAT,
    IFT_DEGREE,
    IFT_FLOAT_SCALED,
    IFT_BIT_FIELD,
}
