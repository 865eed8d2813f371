/*
 * Maps warp transform types to integer codes from -1 (Auto) to 5, converting both ways with
 * value() and type(int).
 */
package com.zalberio.midev.raster.mrr.jna;

public enum MIR_WarpTransformType {
    Auto(-1),
    Conformal(0),
    Affine(1),
    Projective(2),
    Polynomial_O2(3),
    Conformal_Polynomial_O2(4),
    Polynomial_O3(5);

    private final int value;

    MIR_WarpTransformType(int value){
        this.value = value;
    }

    public int value(){
        return this.value;
    }

    /**
     * Scans the seven constants in order: type(-1) returns Auto, and type(6) throws
     * IllegalArgumentException.
     */
    public static MIR_WarpTransformType type(int value){
        for(MIR_WarpTransformType type : MIR_WarpTransformType.values()){
            if(type.value() == value){
                return type;
            }
        }

        throw new IllegalArgumentException("The given value doesn't match any type.");
    }
}
