/*
 * Maps the four IDW weighting models to integer codes 0 to 3, converting both ways with value()
 * and type(int).
 */
package com.zalberio.midev.raster.mrr.jna;

public enum MIR_WeightingModel {
    MIR_IDW_Linear(0),
    MIR_IDW_Exponential(1),
    MIR_IDW_Power(2),
    MIR_IDW_Gaussian(3);

    private final int value;

    MIR_WeightingModel(int value){
        this.value = value;
    }

    public int value(){
        return this.value;
    }

    /**
     * type(3) returns MIR_IDW_Gaussian, and any code other than 0 through 3 throws
     * IllegalArgumentException.
     */
    public static MIR_WeightingModel type(int value){
        for(MIR_WeightingModel type : MIR_WeightingModel.values()){
            if(type.value() == value){
                return type;
            }
        }

        throw new IllegalArgumentException("The given value doesn't match any type.");
    }
}
