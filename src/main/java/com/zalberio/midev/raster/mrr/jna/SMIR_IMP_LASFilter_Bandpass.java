/*
 * Mirrors a native record of one byte followed by two doubles; SMIR_IMP_LASFilter embeds it inline
 * three times.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SMIR_IMP_LASFilter_Bandpass extends Structure {
	public byte bApply;
	public double dMinimum;
	public double dMaximum;
	public SMIR_IMP_LASFilter_Bandpass() {
		super();
	}
	protected List<String> getFieldOrder() {
		// With 8-byte double alignment, bApply sits at offset 0 and seven padding bytes follow.
		// dMinimum and dMaximum then land at 8 and 16, for 24 bytes in total.
		return Arrays.asList("bApply", "dMinimum", "dMaximum");
	}
	public SMIR_IMP_LASFilter_Bandpass(byte bApply, double dMinimum, double dMaximum) {
		super();
		this.bApply = bApply;
		this.dMinimum = dMinimum;
		this.dMaximum = dMaximum;
	}
	public SMIR_IMP_LASFilter_Bandpass(Pointer peer) {
		super(peer);
	}
	public static class ByReference extends SMIR_IMP_LASFilter_Bandpass implements Structure.ByReference {
		
	};
	public static class ByValue extends SMIR_IMP_LASFilter_Bandpass implements Structure.ByValue {
		
	};
}
