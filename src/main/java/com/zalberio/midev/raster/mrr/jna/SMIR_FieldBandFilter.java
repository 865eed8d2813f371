package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.IntByReference;

import java.util.Arrays;
import java.util.List;

/**
 * Information used to filter the copy of raster objects from a source band to a destination band.
 */
public class SMIR_FieldBandFilter extends Structure {
	/**
	 * Combination mode for the filters over multiple calls (one of the SM4RM_CpyFltMd enums).
	 */
	public int nMode;
	/**
	 * Source field index.
	 */
	public int nField;
	/**
	 * Number of source bands.
	 */
	public int nNumBands;
	/**
	 * Source band index array.
	 */
	public IntByReference pBandIndices;
	public SMIR_FieldBandFilter() {
		super();
	}
	protected List<String> getFieldOrder(){
		// pBandIndices is read as an array of nNumBands ints; when passing one int, IntByReference
		// covers a single entry only.
		return Arrays.asList("nMode","nField","nNumBands","pBandIndices");
	}
	/**
	 * @param nMode Combination mode for the filters over multiple calls (one of the SM4RM_CpyFltMd enums).<br>
	 * @param nField Source field index.<br>
	 * @param nNumBands Number of source bands.<br>
	 * @param pBandIndices Source band index array.
	 */
	public SMIR_FieldBandFilter(int nMode, int nField, int nNumBands, IntByReference pBandIndices) {
		super();
		// Filters are combined across several calls, and nMode sets how this one merges with the
		// ones before it.
		this.nMode = nMode;
		this.nField = nField;
		this.nNumBands = nNumBands;
		this.pBandIndices = pBandIndices;
	}
	public SMIR_FieldBandFilter(Pointer peer) {
		super(peer);
	}
	public static class ByReference extends SMIR_FieldBandFilter implements Structure.ByReference {
		
	};
	public static class ByValue extends SMIR_FieldBandFilter implements Structure.ByValue {
		
	};
}
