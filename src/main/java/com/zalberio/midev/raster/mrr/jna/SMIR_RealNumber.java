/*
 * Mirrors a native number record holding an int tag, a double and two 64-bit integers, in the
 * field order JNA takes from getFieldOrder.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SMIR_RealNumber extends Structure {
    public int nType;
    /**
     * JNA inserts padding before this double on platforms that align doubles to eight bytes, so
     * the offsets depend on the native alignment rules.
     */
    public double m_dDecimal;
    public long m_nNumerator;
    public long m_nDenominator;

    public SMIR_RealNumber() {
    }

    protected List<String> getFieldOrder() {
        return Arrays.asList(new String[]{"nType", "m_dDecimal", "m_nNumerator", "m_nDenominator"});
    }

    public SMIR_RealNumber(int nType, double m_dDecimal, long m_nNumerator, long m_nDenominator) {
        this.nType = nType;
        this.m_dDecimal = m_dDecimal;
        this.m_nNumerator = m_nNumerator;
        this.m_nDenominator = m_nDenominator;
    }


    public SMIR_RealNumber(Pointer peer) {
        super(peer);
    }


    public static class ByReference extends SMIR_RealNumber implements Structure.ByReference {
    }

    public static class ByValue extends SMIR_RealNumber implements Structure.ByValue {
    }
}
