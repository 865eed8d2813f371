/*
 * Mirrors a native grouping record: a one-byte field, two ints, an inline 64-element
 * wide-character buffer, an int and three SMIR_VariantArray fields, in the order getFieldOrder
 * lists. The all-fields constructor stores the three SMIR_VariantArray arguments as given and
 * checks only the buffer's length.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SMIR_IMP_Grouping extends Structure {
	public byte bApplyGrouping;
	public int nColumnIndex;
	public int nColumnDataType;
	/**
	 * The buffer is fixed at 64 elements so that the record's size and the offsets of
	 * nDateTimeGrouping and every later field stay constant.
	 */
	public char sDateTimeFormat[] = new char[64];
	public int nDateTimeGrouping;
	public SMIR_VariantArray vValue;
	public SMIR_VariantArray vRangeMin;
	public SMIR_VariantArray vRangeMax;
	public SMIR_IMP_Grouping() {
		super();
	}
	protected List<String> getFieldOrder() {
		return Arrays.asList("bApplyGrouping", "nColumnIndex", "nColumnDataType", "sDateTimeFormat", "nDateTimeGrouping", "vValue", "vRangeMin", "vRangeMax");
	}
	public SMIR_IMP_Grouping(byte bApplyGrouping, int nColumnIndex, int nColumnDataType, char sDateTimeFormat[], int nDateTimeGrouping, SMIR_VariantArray vValue, SMIR_VariantArray vRangeMin, SMIR_VariantArray vRangeMax) {
		super();
		this.bApplyGrouping = bApplyGrouping;
		this.nColumnIndex = nColumnIndex;
		this.nColumnDataType = nColumnDataType;
		// A 63- or 65-element array throws here, because a different length would shift every
		// field after it.
		if ((sDateTimeFormat.length != this.sDateTimeFormat.length)) 
			throw new IllegalArgumentException("Wrong array size !");
		this.sDateTimeFormat = sDateTimeFormat;
		this.nDateTimeGrouping = nDateTimeGrouping;
		this.vValue = vValue;
		this.vRangeMin = vRangeMin;
		this.vRangeMax = vRangeMax;
	}
	public SMIR_IMP_Grouping(Pointer peer) {
		super(peer);
	}
	public static class ByReference extends SMIR_IMP_Grouping implements Structure.ByReference {
		
	};
	public static class ByValue extends SMIR_IMP_Grouping implements Structure.ByValue {
		
	};
}
