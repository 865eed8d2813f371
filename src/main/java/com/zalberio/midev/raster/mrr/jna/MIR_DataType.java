/*
 * Catalogues data types, from binary and numeric through date, string, binary object and colour
 * models, each tied to an integer code that value() exposes and type(int) resolves back. Codes are
 * grouped by family in blocks of ten: binary in the 10s and 20s, numeric 30 to 63, dates in the
 * 70s, strings in the 80s, objects in the 90s, colour 100 to 127 and special types 128 to 135,
 * leaving gaps such as 12 to 19 unused.
 */
package com.zalberio.midev.raster.mrr.jna;

public enum MIR_DataType {
    /**
     * UNDEFINED, NULL and EMPTY occupy codes 0 to 2 ahead of all real types.
     */
    UNDEFINED(0),
    NULL(1),
    EMPTY(2),

    //Binary
        BOOLEAN_INT8(10),
        BOOLEAN_INT32(11),
        BIT1(20),
        BIT2(21),
        BIT4(22),

    //Numeric
        //Unsigned
        UNSIGNED_INT8(30),
        UNSIGNED_INT16(31),
        UNSIGNED_INT32(32),
        UNSIGNED_INT64(33),

        //Signed
        SIGNED_INT8(40),
        SIGNED_INT16(41),
        SIGNED_INT32(42),
        SIGNED_INT64(43),

        //Real
        REAL2(50),
        REAL4(51),
        REAL8(52),
        REAL_LONG(53),

        //Complex
        COMPLEX_INT16(60),
        COMPLEX_INT32(61),
        COMPLEX_REAL4(62),
        COMPLEX_REAL8(63),

    //Alternative types
        DATETIME_OLE(70),       // Days since 30 Dec 1899 ( 0.0 = 00:00 30/12/1899 )
        DATETIME_CPP(71),       // Seconds since 1 Jan 1970

        STRING(80),
        FIXED_STRING(81),
        STRING_UTF8(82),
        STRING_UTF16(83),
        STRING_UTF32(84),

        BINARY_OBJECT(90),
        FIXED_BINARY_OBJECT(91),

    //Colour
        RED(100),
        GREEN(101),
        BLUE(102),
        GREY(103),
        ALPHA(104),
        RED_ALPHA(105),
        GREEN_ALPHA(106),
        BLUE_ALPHA(107),
        GREY_ALPHA(108),
        RGB(109),				// normal RGB colour order
        RGBA(110),
        BGR(111),				// BGR colour order
        BGRA(112),
        HSI_Hue(113),				// HSI , HSL , HSV colour models
        HSI_Saturation(114),
        HSI_Intensity(115),

        HSL_Hue(116),
        HSL_Saturation(117),
        HSL_Lightness(118),

        HSV_Hue(119),
        HSV_Saturation(120),
        HSV_Value(121),

        HSI(122),
        HSL(123),
        HSV(124),
        HSIA(125),
        HSLA(126),
        HSVA(127),

    //Special types
        MINISBLACK1(128),
        MINISBLACK2(129),
        MINISBLACK4(130),
        MINISBLACK8(131),
        MINISWHITE1(132),
        MINISWHITE2(133),
        MINISWHITE4(134),
        MINISWHITE8(135);

    private int value;

    MIR_DataType(int value) { this.value = value; }
    public int value(){ return value; }

    /**
     * Returns the first constant with the given code, e.g. type(52) gives REAL8; a code in a gap
     * such as 12 or 64 throws IllegalArgumentException.
     */
    public static MIR_DataType type(int value) {
        for (MIR_DataType type : MIR_DataType.values()) {
            if (type.value() == value) {
                return type;
            }
        }
        throw new IllegalArgumentException("The given value doesn't match any type.");
    }

}
