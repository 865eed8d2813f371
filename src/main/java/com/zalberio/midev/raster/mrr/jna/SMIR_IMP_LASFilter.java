/*
 * Mirrors a native filter record: three ints, two fixed byte arrays each followed by a one-byte
 * count, three inline SMIR_IMP_LASFilter_Bandpass records and four trailing bytes. Only the
 * no-argument and Pointer constructors exist.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SMIR_IMP_LASFilter extends Structure {
	public int eRule;
	public int eReturnRule;
	public int eIntensityRule;
	public byte vnClassNumbers[] = new byte[32];
	/**
	 * nClassNumberCount is a separate byte from the 32-slot vnClassNumbers array, and this class
	 * does not relate the two.
	 */
	public byte nClassNumberCount;
	public byte vnReturnNumbers[] = new byte[16];
	public byte nReturnNumberCount;
	/**
	 * Each bandpass is a plain Structure, so the three records are embedded one after another in
	 * the listed order.
	 */
	public SMIR_IMP_LASFilter_Bandpass cZBandpass;
	public SMIR_IMP_LASFilter_Bandpass cIntensityBandpass;
	public SMIR_IMP_LASFilter_Bandpass cScanAngleBandpass;
	public byte nReturnCount;
	public byte nReturnSetCount;
	public byte bWithheld;
	public byte bSynthetic;
	public SMIR_IMP_LASFilter() {
		super();
	}
	protected List<String> getFieldOrder() {
		return Arrays.asList("eRule", "eReturnRule", "eIntensityRule", "vnClassNumbers", "nClassNumberCount", "vnReturnNumbers", "nReturnNumberCount", "cZBandpass", "cIntensityBandpass", "cScanAngleBandpass", "nReturnCount", "nReturnSetCount", "bWithheld", "bSynthetic");
	}
	public SMIR_IMP_LASFilter(Pointer peer) {
		super(peer);
	}
	public static class ByReference extends SMIR_IMP_LASFilter implements Structure.ByReference {
		
	};
	public static class ByValue extends SMIR_IMP_LASFilter implements Structure.ByValue {
		
	};
}
