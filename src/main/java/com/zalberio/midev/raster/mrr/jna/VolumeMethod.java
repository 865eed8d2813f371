/*
 * Pairs two volume methods with the codes 0 and 1, which value() and type(int) convert in each
 * direction.
 */
package com.zalberio.midev.raster.mrr.jna;

public enum VolumeMethod {
    ConstantPlane(0),
    BetweenRasters(1);

    private final int value;

    private VolumeMethod(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * type(0) returns ConstantPlane, and any code other than 0 or 1 throws
     * IllegalArgumentException.
     */
    public static VolumeMethod type(int value) {
        for (VolumeMethod volumeMethod : VolumeMethod.values()) {
            if (volumeMethod.value() == value) {
                return volumeMethod;
            }
        }
        throw new IllegalArgumentException("The given value doesn't match any type.");
    }

}
