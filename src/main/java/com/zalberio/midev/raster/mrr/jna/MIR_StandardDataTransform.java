/*
 * Maps each standard data transform to the fixed integer code it carries across the native
 * boundary. value() gives the code to send in a call, and type(int) turns a code read back into
 * its constant. Codes run from 0 to 68 in declaration order with no gaps, so each of the 69
 * constants owns exactly one code.
 */
package com.zalberio.midev.raster.mrr.jna;

public enum MIR_StandardDataTransform {
    MIR_SDT_NONSTANDARD(0),
    MIR_SDT_PASS(1),
    MIR_SDT_PASSINDEX(2),
    MIR_SDT_PASSVALUE(3),
    MIR_SDT_8BITCOLOR(4),
    MIR_SDT_9BITCOLOR(5),
    MIR_SDT_10BITCOLOR(6),
    MIR_SDT_11BITCOLOR(7),
    MIR_SDT_12BITCOLOR(8),
    MIR_SDT_13BITCOLOR(9),
    MIR_SDT_14BITCOLOR(10),
    MIR_SDT_15BITCOLOR(11),
    MIR_SDT_16BITCOLOR(12),
    MIR_SDT_LINEAR(13),
    MIR_SDT_LINEAR_1PCNT(14),
    MIR_SDT_LINEAR_5PCNT(15),
    MIR_SDT_LINEAR_10PCNT(16),
    MIR_SDT_LINEAR_P5PTLE(17),
    MIR_SDT_LINEAR_2PTLE(18),
    MIR_SDT_LINEAR_5PTLE(19),
    MIR_SDT_LOG10_1(20),
    MIR_SDT_LOG10_10(21),
    MIR_SDT_LOG10_100(22),
    MIR_SDT_LOG10_1000(23),
    MIR_SDT_LOG10_P1(24),
    MIR_SDT_LOG10_P01(25),
    MIR_SDT_LOG10_P001(26),
    MIR_SDT_LOG10_P0001(27),
    MIR_SDT_EQAREA(28),
    MIR_SDT_EQAREA_1PCNT(29),
    MIR_SDT_EQAREA_5PCNT(30),
    MIR_SDT_EQAREA_10PCNT(31),
    MIR_SDT_EQAREANL(32),
    MIR_SDT_EQAREANL_1PCNT(33),
    MIR_SDT_EQAREANL_5PCNT(34),
    MIR_SDT_EQAREANL_10PCNT(35),
    MIR_SDT_PCNT_N(36),
    MIR_SDT_PCNT_2(37),
    MIR_SDT_PCNT_4(38),
    MIR_SDT_PCNT_8(39),
    MIR_SDT_PCNT_12(40),
    MIR_SDT_PTLE_N(41),
    MIR_SDT_PTLE_2(42),
    MIR_SDT_PTLE_4(43),
    MIR_SDT_PTLE_8(44),
    MIR_SDT_PTLE_12(45),
    MIR_SDT_MEAN_N(46),
    MIR_SDT_MEAN_2(47),
    MIR_SDT_MEAN_4(48),
    MIR_SDT_MEAN_8(49),
    MIR_SDT_MEAN_12(50),
    MIR_SDT_MED_N(51),
    MIR_SDT_MED_2(52),
    MIR_SDT_MED_4(53),
    MIR_SDT_MED_8(54),
    MIR_SDT_MED_12(55),
    MIR_SDT_MODE_N(56),
    MIR_SDT_MODE_2(57),
    MIR_SDT_MODE_4(58),
    MIR_SDT_MODE_8(59),
    MIR_SDT_MODE_12(60),
    MIR_SDT_MEANSTD_N(61),
    MIR_SDT_MEANSTD_4(62),
    MIR_SDT_MEANSTD_8(63),
    MIR_SDT_MEANSTD_12(64),
    MIR_SDT_JENKS_N(65),
    MIR_SDT_JENKS_4(66),
    MIR_SDT_JENKS_8(67),
    MIR_SDT_JENKS_12(68);

    /**
     * Set once per constant by the constructor; renumbering a constant changes what native code
     * receives for it.
     */
    private final int value;

    MIR_StandardDataTransform(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose code matches. For
     * example, type(13) returns MIR_SDT_LINEAR after checking fourteen constants. A code outside
     * 0..68, such as -1 or 69, matches nothing and reaches the throw.
     */
    public static MIR_StandardDataTransform type(int value) {
        for(MIR_StandardDataTransform type: MIR_StandardDataTransform.values()) {
            if(type.value() == value) {
                return type;
            }
        }

        throw new IllegalArgumentException("The given value doesn't match any type.");
    }
}
