/*
 * Maps the density kernel shapes, from plain data count to Cosinus, to integer codes 0..7; value()
 * reads a code and type(int) resolves one.
 */
package com.zalberio.midev.raster.mrr.jna;

public enum MIR_DensityKernel {
    MIR_Kernel_DataCount(0),	///< Count
    MIR_Kernel_Uniform(1),	///< Uniform
    MIR_Kernel_Triangle(2),
    MIR_Kernel_Epanechnikov(3), ///< quadratic
    MIR_Kernel_Quartic(4), ///< biweighted
    MIR_Kernel_Triweight(5), ///< triweighted
    MIR_Kernel_Gaussian(6), ///< Gaussian (standard normal)
    MIR_Kernel_Cosinus(7); ///< Cosinus

    private final int value;

    MIR_DensityKernel(int value) { this.value = value; }
    public int value() { return value; }

    /**
     * type(6) returns MIR_Kernel_Gaussian; 8 or a negative code throws.
     */
    public static MIR_DensityKernel type(int value) {
        for (MIR_DensityKernel type : MIR_DensityKernel.values()) {
            if (type.value() == value) {
                return type;
            }
        }
        throw new IllegalArgumentException("The given value doesn't match any type.");
    }
}
