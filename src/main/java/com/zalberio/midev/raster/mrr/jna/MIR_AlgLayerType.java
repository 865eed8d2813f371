/*
 * Pairs each algorithm layer kind with an integer code, with -1 standing for none; value() and
 * type(int) convert in each direction.
 */
package com.zalberio.midev.raster.mrr.jna;

public enum MIR_AlgLayerType {
    MIR_ALGLAYERTYPE_NONE(-1),
    MIR_ALGLAYERTYPE_MASK(0),
    MIR_ALGLAYERTYPE_IMAGE(1),
    MIR_ALGLAYERTYPE_LUTCOLOR(2),
    MIR_ALGLAYERTYPE_RGBCOLOR(3),
    MIR_ALGLAYERTYPE_CONTOUR(4);

    private final int value;

    MIR_AlgLayerType(int value) { this.value = value; }
    public int value() { return value; }

    /**
     * Returns the constant whose code equals value, e.g. type(2) gives MIR_ALGLAYERTYPE_LUTCOLOR;
     * codes outside -1..4 throw.
     */
    public static MIR_AlgLayerType type(int value) {
        for (MIR_AlgLayerType type : MIR_AlgLayerType.values()) {
            if (type.value() == value) {
                return type;
            }
        }
        throw new IllegalArgumentException("The given value doesn't match any type.");
    }
}
