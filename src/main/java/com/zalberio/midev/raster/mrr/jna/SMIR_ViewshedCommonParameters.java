/*
 * Mirrors a native structure of viewshed settings so that JNA can lay out its public fields in
 * native memory and pass them to native code. The names returned by getFieldOrder fix that layout.
 * The ByValue and ByReference subclasses choose whether a call gets a copy of the struct or its
 * address.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SMIR_ViewshedCommonParameters extends Structure {
    /**
     * Wraps native memory that already exists at the given pointer instead of allocating new
     * memory.
     */
    public SMIR_ViewshedCommonParameters(Pointer pointer) {
        super(pointer);
    }

    public byte bSpecifyParameterUnits;
    public int nParameterUnits;
    public byte bSpecifyRasterVerticalUnits;
    public int nRasterVerticalUnits;
    public double dViewshedOffset;
    public int nEarthCurvatureModel;
    public byte bOutputClassifiedRaster;
    public byte bComplexCalculation;
    public byte bNullCellsOutsideViewshed;
    public byte bClipToViewshedRadii;
    public byte bSmooth;
    public int nFilterSize;
    public int nClassification;



    public SMIR_ViewshedCommonParameters() {
    }

        /**
         * Every name here must match a public field exactly and follow the native member order,
         * because JNA computes each offset from this list.
         */
        protected List<String> getFieldOrder() { // 定义字段的顺序
        return Arrays.asList("bSpecifyParameterUnits", "nParameterUnits", "bSpecifyRasterVerticalUnits", "nRasterVerticalUnits", "dViewshedOffset","nEarthCurvatureModel", "bOutputClassifiedRaster", "bComplexCalculation", "bNullCellsOutsideViewshed", "bClipToViewshedRadii", "bSmooth", "nFilterSize", "nClassification");
    }

    public static class ByValue extends SMIR_ViewshedCommonParameters implements Structure.ByValue {
    }

    public static class ByReference extends SMIR_ViewshedCommonParameters implements Structure.ByReference {
    }
}
