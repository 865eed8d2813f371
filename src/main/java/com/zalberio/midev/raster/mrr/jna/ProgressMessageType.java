/*
 * Maps progress message kinds to integer codes 0 through 4, converting both ways with value() and
 * type(int).
 */
package com.zalberio.midev.raster.mrr.jna;

public enum ProgressMessageType {
    ProgressMessage_None(0),
    ProgressMessage_ProcessTitle(1),
    ProgressMessage_TaskTitle(2),
    ProgressMessage_Update(3),
    ProgressMessage_Information(4);

    private final int value;

    ProgressMessageType(int value){
        this.value = value;
    }

    public int value(){
        return this.value;
    }

    /**
     * Scans the five constants in order: type(3) yields ProgressMessage_Update, and codes outside
     * 0..4 throw IllegalArgumentException.
     */
    public static ProgressMessageType type(int value){
        for(ProgressMessageType type : ProgressMessageType.values()){
            if(type.value() == value){
                return type;
            }
        }

        throw new IllegalArgumentException("The given value doesn't match any type.");
    }
}
