/*
 * Maps band kinds to codes 0..3 and gives each constant a readable label through its own toString
 * override.
 */
package com.zalberio.midev.raster.mrr.jna;

public enum MIR_BandType {
    /**
     * Because toString is overridden, name() and valueOf still use the identifier, so
     * valueOf("Table Field") fails; use name() when a text key must round-trip.
     */
    CONCRETE(0) {
        public String toString() {
            return "Concrete";
        }
    },
    COMPONENT(1) {
        public String toString() {
            return "Component";
        }
    },
    TABLEFIELD(2) {
        public String toString() {
            return "Table Field";
        }
    },
    TABLEFIELD_COMPONENT(3) {
        public String toString() {
            return "Table Field Component";
        }
    };

    private int value;

    MIR_BandType(int value) {
        this.value = value;
    }

    public int value(){
        return value;
    }
    /**
     * type(3) returns TABLEFIELD_COMPONENT; any code outside 0..3 throws.
     */
    public static MIR_BandType type(int value) {
        for (MIR_BandType type : MIR_BandType.values()) {
            if (type.value() == value) {
                return type;
            }
        }
        throw new IllegalArgumentException("The given value doesn't match any type.");
    }
}
