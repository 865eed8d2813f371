/*
 * JNA mapping of a native histogram: a bin count followed by a pointer to bin records laid out as
 * SMIR_HistogramBin.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SMIR_Histogram extends Structure {

	public int nBinCount;
	/**
	 * Typed as ByReference, so JNA stores a native pointer here instead of embedding a bin inline.
	 */
	public SMIR_HistogramBin.ByReference pvcBins;

	public SMIR_Histogram() {
		super();
	}

	@Override
	protected List<String> getFieldOrder() {
		// JNA places fields in native memory in this order, so it must match the native
		// declaration exactly.
		return Arrays.asList(new String[] { "nBinCount", "pvcBins" });
	}

	public SMIR_Histogram(int nBinCount, SMIR_HistogramBin.ByReference pvcBins) {
		this.nBinCount = nBinCount;
		this.pvcBins = pvcBins;
	}

	public SMIR_Histogram(Pointer peer) {
		super(peer);
	}

	public static class ByReference extends SMIR_Histogram implements Structure.ByReference {
	}

	public static class ByValue extends SMIR_Histogram implements Structure.ByValue {
	}
}
