/*
 * Mirrors a native structure of volume-calculation settings: two int codes, a second raster
 * description, a constant plane height and two unit codes. JNA lays it out from getFieldOrder. The
 * full constructor sets each field directly when the struct is built in Java.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SMIR_VolumeParameters extends Structure {
    public SMIR_VolumeParameters(Pointer pointer) {
        super(pointer);
    }

    public int nVolumeMethod;
    public int nVolumeAction;
    /**
     * A field whose type is a plain Structure is embedded inline in this struct's memory rather
     * than held as a pointer. Its whole size therefore shifts the offsets of dZContantPlane and
     * the fields after it.
     */
    public SMIR_RasterInput cSecondaryRaster;
    public double dZContantPlane;
    public int nRasterVerticalUnit;
    public int nVolumeOutputUnit;

    public SMIR_VolumeParameters() {
    }

    protected List<String> getFieldOrder() { // 定义字段的顺序
        return Arrays.asList("nVolumeMethod", "nVolumeAction", "cSecondaryRaster", "dZContantPlane", "nRasterVerticalUnit","nVolumeOutputUnit");
    }

    public SMIR_VolumeParameters(int nVolumeMethod, int nVolumeAction, SMIR_RasterInput cSecondaryRaster, double dZContantPlane, int nRasterVerticalUnit, int nVolumeOutputUnit) {
        super();
        this.nVolumeMethod = nVolumeMethod;
        this.nVolumeAction = nVolumeAction;
        this.cSecondaryRaster = cSecondaryRaster;
        this.dZContantPlane = dZContantPlane;
        this.nRasterVerticalUnit = nRasterVerticalUnit;
        this.nVolumeOutputUnit = nVolumeOutputUnit;
    }

    public static class ByValue extends SMIR_VolumeParameters implements Structure.ByValue {
    }
    public static class ByReference extends SMIR_VolumeParameters implements Structure.ByReference {
    }
}
