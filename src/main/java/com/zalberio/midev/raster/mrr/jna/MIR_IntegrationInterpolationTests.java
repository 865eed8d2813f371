/*
 * Maps the 2x2, 4x4 and 8x8 choices to codes 0, 1 and 2, so the code is not the grid size.
 */
package com.zalberio.midev.raster.mrr.jna;

public enum MIR_IntegrationInterpolationTests {
    MIR_2x2(0),
    MIR_4x4(1),
    MIR_8x8(2);

    private final int value;

    MIR_IntegrationInterpolationTests(int value) { this.value = value; }
    public int value() { return value; }

    /**
     * type(2) gives MIR_8x8, while type(8) throws IllegalArgumentException.
     */
    public static MIR_IntegrationInterpolationTests type(int value) {
        for (MIR_IntegrationInterpolationTests type : MIR_IntegrationInterpolationTests.values()) {
            if (type.value() == value) {
                return type;
            }
        }
        throw new IllegalArgumentException("The given value doesn't match any type.");
    }
}
