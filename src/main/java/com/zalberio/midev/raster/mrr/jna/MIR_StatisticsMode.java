/*
 * Maps statistics modes to integer codes 0 through 4, converting in both directions with value()
 * and type(int).
 */
package com.zalberio.midev.raster.mrr.jna;

/**
 * Possible values for StatisticsMode
 */
public enum MIR_StatisticsMode {

    MIR_StatsMode_None(0),
    MIR_StatsMode_Count(1),
    MIR_StatsMode_Summary(2),
    MIR_StatsMode_Distribution(3),
    MIR_StatsMode_Spatial(4);

    private final int value;

    MIR_StatisticsMode(int value){
        this.value = value;
    }

    public int value(){
        return this.value;
    }

    /**
     * Scans the five constants in order: type(2) returns MIR_StatsMode_Summary, and any code
     * outside 0..4 throws IllegalArgumentException.
     */
    public static MIR_StatisticsMode type(int value){
        for(MIR_StatisticsMode type : MIR_StatisticsMode.values()){
            if(type.value() == value){
                return type;
            }
        }

        throw new IllegalArgumentException("The given value doesn't match any type.");
    }
}
