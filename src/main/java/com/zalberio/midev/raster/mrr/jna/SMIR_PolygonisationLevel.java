/*
 * Describes a native record of two doubles followed by an inline SMIR_ContourStyle for JNA. JNA
 * lays the fields out in getFieldOrder order, and ByReference and ByValue choose whether the
 * record is passed as a pointer or as a copy.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SMIR_PolygonisationLevel extends Structure {
    public double dFromVal;
    public double dToVal;
    /**
     * Declared as a plain Structure, so JNA embeds its bytes inline in this record instead of
     * storing a pointer.
     */
    public SMIR_ContourStyle cStyle;

    public SMIR_PolygonisationLevel() {
    }

    protected List<String> getFieldOrder() {
        return Arrays.asList(new String[]{"dFromVal", "dToVal", "cStyle"});
    }

    public SMIR_PolygonisationLevel(double dFromVal, double dToVal, SMIR_ContourStyle cStyle) {
        this.dFromVal = dFromVal;
        this.dToVal = dToVal;
        this.cStyle = cStyle;
    }


    public SMIR_PolygonisationLevel(Pointer peer) {
        super(peer);
    }


    public static class ByReference extends SMIR_PolygonisationLevel implements Structure.ByReference {
    }

    public static class ByValue extends SMIR_PolygonisationLevel implements Structure.ByValue {
    }
}
