/*
 * JNA mapping of one histogram bin as six consecutive native doubles; SMIR_Histogram reaches these
 * records through its pvcBins pointer.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SMIR_HistogramBin extends Structure {

	public double dBottom;
	public double dTop;
	public double dValBottom;
	public double dValTop;
	public double dCount;
	public double dCumulativeCount;

	public SMIR_HistogramBin() {
		super();
	}

	@Override
	protected List<String> getFieldOrder() {
		// Native layout order; all six fields are doubles, so JNA inserts no padding between them.
		return Arrays.asList(new String[] { "dBottom", "dTop", "dValBottom", "dValTop", "dCount", "dCumulativeCount" });
	}

	public SMIR_HistogramBin(double dBottom,
			double dTop,
			double dValBottom,
			double dValTop,
			double dCount,
			double dCumulativeCount) {
		this.dBottom = dBottom;
		this.dTop = dTop;
		this.dValBottom = dValBottom;
		this.dValTop = dValTop;
		this.dCount = dCount;
		this.dCumulativeCount = dCumulativeCount;
	}

	/**
	 * Wraps existing native memory, such as a bin a histogram points to, instead of allocating new
	 * memory; the Java fields are filled from it when read() runs.
	 */
	public SMIR_HistogramBin(Pointer peer) {
		super(peer);
	}

	public static class ByReference extends SMIR_HistogramBin implements Structure.ByReference {
	}

	public static class ByValue extends SMIR_HistogramBin implements Structure.ByValue {
	}

}
