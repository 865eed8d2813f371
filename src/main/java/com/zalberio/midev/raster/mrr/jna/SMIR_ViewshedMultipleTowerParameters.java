/*
 * Mirrors a native structure of settings for a multi-site viewshed, with a file path passed as a
 * wide-character string. JNA builds the native layout from getFieldOrder, so the field types and
 * that order together decide every offset. Many settings come as a byte, a double and an int, such
 * as bUseConstantSweepAzimuth, dConstantSweepAzimuth and nSweepAzimuthTABFieldIndex. The Java side
 * sets no link among them and passes all three through. ByValue and ByReference choose whether a
 * call gets a copy or an address.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.WString;

import java.util.Arrays;
import java.util.List;

public class SMIR_ViewshedMultipleTowerParameters extends Structure {
    public SMIR_ViewshedMultipleTowerParameters(Pointer pointer) {
        super(pointer);
    }

    /**
     * JNA maps a WString to a pointer to a native wide-character string, so the struct holds only
     * an address and not the characters.
     */
    public WString sTABFilePath;
    public byte bComputeVisibilityCount;
    public byte bUseSweep;
    /**
     * Under JNA's default alignment, a byte placed directly before a double, as here, is followed
     * by padding so the double starts on its natural boundary. The native side's offsets depend on
     * this padding.
     */
    public byte bUseConstantSweepAzimuth;
    public double dConstantSweepAzimuth;
    public int nSweepAzimuthTABFieldIndex;
    public byte bUseConstantSweepAngle;
    public double dConstantSweepAngle;
    public int nSweepAngleTABFieldIndex;
    public byte bLimitVerticalAngles;
    public byte bUseConstantMinimumVerticalAngle;
    public double dConstantMinimumVerticalAngle;
    public int nMinimumVerticalAngleTABFieldIndex;
    public byte bUseConstantMaximumVerticalAngle;
    public double dConstantMaximumVerticalAngle;
    public int nMaximumVerticalAngleTABFieldIndex;
    public byte bUseMinimumRadius;
    public byte bUseConstantMinimumRadius;
    public double dConstantMinimumRadius;
    public int nMinimumRadiusTABFieldIndex;
    public byte bUseConstantRadius;
    public double dConstantRadius;
    public int nRadiusTABFieldIndex;
    public byte bUseConstantViewPointHeight;
    public double dConstantViewPointHeight;
    public int nViewPointHeightTABFieldIndex;
    public byte bUseRefractivity;
    public byte bUseConstantRefractivity;
    public double dConstantRefractivity;
    public int nRefractivityTABFieldIndex;

    public SMIR_ViewshedMultipleTowerParameters() {
    }

    /**
     * The list holds thirty names in the same order as the declarations above. A new field needs
     * its name added here at the matching position, or JNA rejects the structure or misplaces its
     * members.
     */
    protected List<String> getFieldOrder() { // 定义字段的顺序
        return Arrays.asList("sTABFilePath", "bComputeVisibilityCount", "bUseSweep", "bUseConstantSweepAzimuth", "dConstantSweepAzimuth","nSweepAzimuthTABFieldIndex", "bUseConstantSweepAngle", "dConstantSweepAngle", "nSweepAngleTABFieldIndex", "bLimitVerticalAngles", "bUseConstantMinimumVerticalAngle", "dConstantMinimumVerticalAngle", "nMinimumVerticalAngleTABFieldIndex", "bUseConstantMaximumVerticalAngle", "dConstantMaximumVerticalAngle", "nMaximumVerticalAngleTABFieldIndex", "bUseMinimumRadius", "bUseConstantMinimumRadius", "dConstantMinimumRadius", "nMinimumRadiusTABFieldIndex", "bUseConstantRadius", "dConstantRadius", "nRadiusTABFieldIndex", "bUseConstantViewPointHeight", "dConstantViewPointHeight", "nViewPointHeightTABFieldIndex", "bUseRefractivity", "bUseConstantRefractivity", "dConstantRefractivity", "nRefractivityTABFieldIndex");
    }

    public static class ByValue extends SMIR_ViewshedMultipleTowerParameters implements Structure.ByValue {
    }

    public static class ByReference extends SMIR_ViewshedMultipleTowerParameters implements Structure.ByReference {
    }
}
