/*
 * Mirrors one native cross-section sample record of four doubles and an int status for JNA.
 * SMIR_RasterXSectionData points at these records through a ByReference field, so this layout also
 * sets the stride between consecutive samples.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SMIR_RasterXSection extends Structure {
    public double dX;
    public double dY;
    public double dValue;
    public double dDistance;
    /**
     * JNA adds trailing padding after this int to match native struct alignment, so the record
     * size is not simply 4 × 8 + 4 bytes.
     */
    public int nPointStatus;

    public SMIR_RasterXSection() {
    }

    protected List<String> getFieldOrder() {
        return Arrays.asList(new String[]{"dX", "dY", "dValue", "dDistance", "nPointStatus"});
    }

    public SMIR_RasterXSection(double dX, double dY, double dValue, double dDistance, int nPointStatus) {
        this.dX = dX;
        this.dY = dY;
        this.dValue = dValue;
        this.dDistance = dDistance;
        this.nPointStatus = nPointStatus;
    }


    public SMIR_RasterXSection(Pointer peer) {
        super(peer);
    }


    public static class ByReference extends SMIR_RasterXSection implements Structure.ByReference {
    }

    public static class ByValue extends SMIR_RasterXSection implements Structure.ByValue {
    }
}
