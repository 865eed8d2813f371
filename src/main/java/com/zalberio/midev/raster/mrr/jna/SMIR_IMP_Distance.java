/*
 * JNA mapping of distance settings: the same leading parameter units, radii, elliptical flag and
 * orientation as SMIR_IMP_Density, but without the kernel and the two extra flags, followed by
 * inline clip and smoothing sub-structures.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SMIR_IMP_Distance extends Structure {

    public int nParameterUnitsType;
    public int nParameterUnitCode;

    public double dRadiusX;
    public double dRadiusY;
    public byte bElliptical;
    public double dOrientation;
    
    // Clip
    public SMIR_IMP_Clip cClip;

    // Smoothing
    public SMIR_IMP_Smoothing cSmoothing;

    public SMIR_IMP_Distance() {
        super();
    }

    @Override
    protected List<String> getFieldOrder() {
        // The first six fields match SMIR_IMP_Density in the same order, but the clip block starts
        // earlier here because the kernel and flag fields are absent, so neither structure can be
        // read through the other's memory.
        return Arrays.asList(new String[]{"nParameterUnitsType", "nParameterUnitCode", "dRadiusX", "dRadiusY"
        								, "bElliptical", "dOrientation", "cClip", "cSmoothing"});
    }

    public SMIR_IMP_Distance(int nParameterUnitsType,
            int nParameterUnitCode,
            double dRadiusX,
            double dRadiusY,
            byte bElliptical,
            double dOrientation,
            SMIR_IMP_Clip cClip,
            SMIR_IMP_Smoothing cSmoothing) {
        this.nParameterUnitsType = nParameterUnitsType;
        this.nParameterUnitCode = nParameterUnitCode;
        this.dRadiusX = dRadiusX;
        this.dRadiusY = dRadiusY;
        this.bElliptical = bElliptical;
        this.dOrientation = dOrientation;
        // Both sub-structures are plain Structure types, so their values are laid out inline
        // within this structure's native memory, not stored as pointers.
        this.cClip = cClip;
        this.cSmoothing = cSmoothing;
    }

    public SMIR_IMP_Distance(Pointer peer) {
        super(peer);
    }

    public static class ByReference extends SMIR_IMP_Distance implements Structure.ByReference {
    }

    public static class ByValue extends SMIR_IMP_Distance implements Structure.ByValue {
    }

}
