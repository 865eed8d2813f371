/*
 * JNA mapping of density settings: parameter units, X and Y radii with an elliptical flag and
 * orientation, a kernel code, two byte flags, and then inline clip and smoothing sub-structures.
 * Only the no-argument and pointer constructors exist, so callers set the fields one by one after
 * construction.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SMIR_IMP_Density extends Structure {

    // ParameterType
    public int nParameterUnitsType;
    public int nParameterUnitCode;

    public double dRadiusX;
    public double dRadiusY;
    public byte bElliptical;
    public double dOrientation;

    public int nKernel;
    public byte bBiasByInput;
    public byte bNormalise;
    
    // Clip
    public SMIR_IMP_Clip cClip;

    // Smoothing
    public SMIR_IMP_Smoothing cSmoothing;

    public SMIR_IMP_Density() {
        super();
    }

    @Override
    protected List<String> getFieldOrder() {
        // cClip and cSmoothing are plain Structure types, so their whole layouts are embedded
        // inline after bNormalise, and any change to either nested class changes this structure's
        // size.
        return Arrays.asList(new String[]{"nParameterUnitsType", "nParameterUnitCode", "dRadiusX", "dRadiusY", "bElliptical", 
        								  "dOrientation", "nKernel", "bBiasByInput", "bNormalise", "cClip", "cSmoothing"});
    }

    public SMIR_IMP_Density(Pointer peer) {
        super(peer);
    }

    public static class ByReference extends SMIR_IMP_Density implements Structure.ByReference {
    }

    public static class ByValue extends SMIR_IMP_Density implements Structure.ByValue {
    }

}
