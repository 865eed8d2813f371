/*
 * Mirrors a native statistics record: 64-bit counts and cell bounds, doubles for summary values,
 * two inline SMIR_Histogram records, another group of counts and doubles, and a final int. It has
 * no field-by-field constructor, so values come from native memory, for example through the
 * Pointer constructor and JNA's read(). The getFieldOrder list must name all 23 fields in native
 * order.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SMIR_Statistics extends Structure {
    public long nSampleCount;
    public long nValidSampleCount;
    public long nInvalidSampleCount;
    public long nInvalidNumberCount;

    public long nValidCellMinX;
    public long nValidCellMinY;
    public long nValidCellMaxX;
    public long nValidCellMaxY;

    public double dMin;
    public double dMax;
    public double dMean;
    public double dVariance;
    public double dStdDev;
    public double dSignal2Noise;
    /**
     * Both histograms are embedded by value, so their full size sits between dSignal2Noise and
     * nC2CSampleCount.
     */
    public SMIR_Histogram cHistogram;
    public SMIR_Histogram cEWHistogram;
    public long nC2CSampleCount;
    public double dC2CMin;
    public double dC2CMax;
    public double dC2CMean;
    public double dC2CVariance;
    public double dC2CStdDev;
    public int nStatMode;

    public SMIR_Statistics() {
    }

    protected List<String> getFieldOrder() {
        return Arrays.asList(new String[]{"nSampleCount", "nValidSampleCount", "nInvalidSampleCount", "nInvalidNumberCount", "nValidCellMinX", "nValidCellMinY", "nValidCellMaxX", "nValidCellMaxY", "dMin", "dMax", "dMean", "dVariance", "dStdDev", "dSignal2Noise", "cHistogram", "cEWHistogram", "nC2CSampleCount", "dC2CMin", "dC2CMax", "dC2CMean", "dC2CVariance", "dC2CStdDev", "nStatMode"});
    }


    public SMIR_Statistics(Pointer peer) {
        super(peer);
    }


    public static class ByReference extends SMIR_Statistics implements Structure.ByReference {
    }

    public static class ByValue extends SMIR_Statistics implements Structure.ByValue {
    }
}
