/*
 * Mirrors a native structure holding a volume result: a double amount, a cell count and an int
 * unit code. It can wrap memory at a pointer, or be built from values with the three-argument
 * constructor.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SMIR_VolumeOutput extends Structure{
    public SMIR_VolumeOutput(Pointer pointer) {
        super(pointer);
    }

    public double dVolume;
    /**
     * JNA maps a Java long to a 64-bit native integer, so the native member needs that width for
     * nVolumeUnit's offset to line up.
     */
    public long nCellCount;
    public int nVolumeUnit;

    public SMIR_VolumeOutput() {
    }
    protected List<String> getFieldOrder() { // 定义字段的顺序
        return Arrays.asList("dVolume", "nCellCount", "nVolumeUnit");
    }

    public SMIR_VolumeOutput(double dVolume, long nCellCount, int nVolumeUnit) {
        super();
        this.dVolume = dVolume;
        this.nCellCount = nCellCount;
        this.nVolumeUnit = nVolumeUnit;
    }

    public static class ByValue extends SMIR_VolumeOutput implements Structure.ByValue {
    }
    public static class ByReference extends SMIR_VolumeOutput implements Structure.ByReference {
    }

}
