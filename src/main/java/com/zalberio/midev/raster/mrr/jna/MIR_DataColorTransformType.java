/*
 * Lists the ways data values can be mapped to colour, each with a contiguous integer code from -1
 * (undefined) to 19, and converts between constant and code.
 */
package com.zalberio.midev.raster.mrr.jna;

/**
 * Codes must stay unique, because type(int) stops at the first constant whose code matches.
 */
public enum MIR_DataColorTransformType {
    MIR_DCTTYPE_Undefined(-1),
    MIR_DCTTYPE_Pass(0),
    MIR_DCTTYPE_PassIndex(1),
    MIR_DCTTYPE_PassValue(2),
    MIR_DCTTYPE_NBitColor(3),
    MIR_DCTTYPE_Linear(4),
    MIR_DCTTYPE_Log(5),
    MIR_DCTTYPE_EqualArea(6),
    MIR_DCTTYPE_EqualAreaNonLinear(7),
    MIR_DCTTYPE_UserLinearTable(8),
    MIR_DCTTYPE_UserNonLinearTable(9),
    MIR_DCTTYPE_UserNonLinearPTGTable(10),
    MIR_DCTTYPE_UserNonLinearPTLTable(11),
    MIR_DCTTYPE_UserDiscreteValue(12),
    MIR_DCTTYPE_UserDiscreteRange(13),
    MIR_DCTTYPE_UserDiscreteString(14),
    MIR_DCTTYPE_BreaksAboutMean(15),
    MIR_DCTTYPE_BreaksAboutMedian(16),
    MIR_DCTTYPE_BreaksAboutMode(17),
    MIR_DCTTYPE_BreaksAboutMeanByStdDev(18),
    MIR_DCTTYPE_BreaksNatural(19);

    private final int value;

    MIR_DataColorTransformType(int value) { this.value = value; }
    public int value() { return value; }

    /**
     * Cost grows with the number of constants; e.g. type(15) returns MIR_DCTTYPE_BreaksAboutMean
     * after checking the sixteen earlier constants, and type(20) throws.
     */
    public static MIR_DataColorTransformType type(int value) {
        for (MIR_DataColorTransformType type : MIR_DataColorTransformType.values()) {
            if (type.value() == value) {
                return type;
            }
        }
        throw new IllegalArgumentException("The given value doesn't match any type.");
    }
}
