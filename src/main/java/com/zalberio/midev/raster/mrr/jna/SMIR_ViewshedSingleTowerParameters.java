/*
 * Mirrors a native structure that describes one viewshed site by origin coordinates, radius and
 * height, with optional sweep, vertical-angle, minimum-radius and refractivity settings. Its
 * layout follows the names in getFieldOrder, and ByValue or ByReference decides whether a call
 * gets a copy or an address.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SMIR_ViewshedSingleTowerParameters extends Structure {
    public SMIR_ViewshedSingleTowerParameters(Pointer pointer) {
        super(pointer);
    }

    public double dOriginX;
    public double dOriginY;
    public double dRadius;
    public double dViewPointHeight;
    /**
     * This byte sits between doubles, so default alignment pads it to keep dSweepAzimuth aligned.
     * The same padding follows bLimitVerticalAngles, bUseMinimumRadius and bUseRefractivity.
     */
    public byte bUseSweep;
    public double dSweepAzimuth;
    public double dSweepAngle;
    public byte bLimitVerticalAngles;
    public double dMinimumVerticalAngle;
    public double dMaximumVerticalAngle;
    public byte bUseMinimumRadius;
    public double dMinimumRadius;
    public byte bUseRefractivity;
    public double dRefractivity;

    public SMIR_ViewshedSingleTowerParameters() {
    }

    protected List<String> getFieldOrder() { // 定义字段的顺序
        return Arrays.asList("dOriginX", "dOriginY", "dRadius", "dViewPointHeight", "bUseSweep", "dSweepAzimuth", "dSweepAngle", "bLimitVerticalAngles", "dMinimumVerticalAngle", "dMaximumVerticalAngle", "bUseMinimumRadius", "dMinimumRadius", "bUseRefractivity", "dRefractivity");
    }

    public static class ByValue extends SMIR_ViewshedSingleTowerParameters implements Structure.ByValue {
    }

    public static class ByReference extends SMIR_ViewshedSingleTowerParameters implements Structure.ByReference {
    }
}
