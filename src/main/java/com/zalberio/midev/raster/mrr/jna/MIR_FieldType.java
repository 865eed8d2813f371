/*
 * Maps raster field kinds to codes -1..3 and gives each a display label through a per-constant
 * toString override.
 */
package com.zalberio.midev.raster.mrr.jna;

public enum  MIR_FieldType {
    /**
     * DEFAULT uses -1, so code 0 is CLASSIFIED, not the default; IMAGE displays as "Imagery",
     * unlike its identifier.
     */
    DEFAULT(-1){
        public String toString() {
            return "Default";
        }
    },
    CLASSIFIED(0){
        public String toString() {
            return "Classified";
        }
    },
    IMAGE(1){
        public String toString() {
            return "Imagery";
        }
    },
    IMAGE_PALETTE(2){
        public String toString() {
            return "Image Palette";
        }
    },
    CONTINUOUS(3){
        public String toString() {
            return "Continuous";
        }
    };

    private int value;

    MIR_FieldType(int value) { this.value = value; }
    public int value() { return value; }

    /**
     * type(3) returns CONTINUOUS; codes below -1 or above 3 throw.
     */
    public static MIR_FieldType type(int value) {
        for (MIR_FieldType type : MIR_FieldType.values()) {
            if (type.value() == value) {
                return type;
            }
        }
        throw new IllegalArgumentException("The given value doesn't match any type.");
    }
}
