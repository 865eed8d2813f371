/*
 * Pairs three volume actions with the codes 0 to 2. value() gives a constant's code, and type(int)
 * looks a code up.
 */
package com.zalberio.midev.raster.mrr.jna;

public enum VolumeAction {
    AboveRaster(0),
    BelowRaster(1),
    Between(2);

    private final int value;

    private VolumeAction(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * type(1) returns BelowRaster, and a code outside 0 to 2 throws IllegalArgumentException.
     */
    public static VolumeAction type(int value) {
        for (VolumeAction volumeAction : VolumeAction.values()) {
            if (volumeAction.value() == value) {
                return volumeAction;
            }
        }
        throw new IllegalArgumentException("The given value doesn't match any type.");
    }

}
