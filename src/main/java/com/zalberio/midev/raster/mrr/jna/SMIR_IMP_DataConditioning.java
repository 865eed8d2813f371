/*
 * JNA mapping of per-band data conditioning that groups five sub-settings: explicit values, value
 * ranges, background conversion, and minimum and maximum caps. Each sub-setting is a plain
 * Structure field, so JNA embeds it inline, and the native size is the sum of their sizes plus the
 * band index and any alignment padding.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SMIR_IMP_DataConditioning extends Structure {

	public int nBandIndex;
	/**
	 * A plain Structure type, so it is embedded inline rather than pointed to; using a ByReference
	 * type here would turn it into a pointer and change the whole layout.
	 */
	public SMIR_IMP_DataConditioning_Values cValues;
	public SMIR_IMP_DataConditioning_Ranges cRanges;
	public SMIR_IMP_DataConditioning_Background cBackground;
	public SMIR_IMP_DataConditioning_CapMinimum cCapMinimum;
	public SMIR_IMP_DataConditioning_CapMaximum cCapMaximum;

	public SMIR_IMP_DataConditioning() {
		super();
	}

	@Override
	protected List<String> getFieldOrder() {
		return Arrays.asList(new String[] { "nBandIndex", "cValues", "cRanges", "cBackground","cCapMinimum"
										,"cCapMaximum" });
	}

	public SMIR_IMP_DataConditioning(int nBandIndex,
			SMIR_IMP_DataConditioning_Values cValues,
			SMIR_IMP_DataConditioning_Ranges cRanges,
			SMIR_IMP_DataConditioning_Background cBackground,
			SMIR_IMP_DataConditioning_CapMinimum cCapMinimum,
			SMIR_IMP_DataConditioning_CapMaximum cCapMaximum) {
		this.nBandIndex = nBandIndex;
		this.cValues = cValues;
		this.cRanges = cRanges;
		this.cBackground = cBackground;
		this.cCapMinimum = cCapMinimum;
		this.cCapMaximum = cCapMaximum;
	}

	public SMIR_IMP_DataConditioning(Pointer peer) {
		super(peer);
	}

	public static class ByReference extends SMIR_IMP_DataConditioning implements Structure.ByReference {
	}

	public static class ByValue extends SMIR_IMP_DataConditioning implements Structure.ByValue {
	}
}
