/*
 * JNA mapping of range conditioning: a count plus two pointers to doubles, one for minima and one
 * for maxima; SMIR_IMP_DataConditioning embeds it inline as cRanges.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.DoubleByReference;

import java.util.Arrays;
import java.util.List;

public class SMIR_IMP_DataConditioning_Ranges extends Structure {

	public int nConditionRangeValues;
	/**
	 * DoubleByReference fields are native pointers, so the doubles live outside this structure,
	 * and the memory they own must stay reachable in Java while native code reads through them.
	 */
	public DoubleByReference pConditionRangeValuesMin;
	public DoubleByReference pConditionRangeValuesMax;

	public SMIR_IMP_DataConditioning_Ranges() {
		super();
	}

	@Override
	protected List<String> getFieldOrder() {
		return Arrays.asList(new String[] { "nConditionRangeValues", "pConditionRangeValuesMin", "pConditionRangeValuesMax" });
	}

	public SMIR_IMP_DataConditioning_Ranges(int nConditionRangeValues,
			DoubleByReference pConditionRangeValuesMin,
			DoubleByReference pConditionRangeValuesMax) {
		// The count and both pointers are stored as given, without being compared with one
		// another.
		this.nConditionRangeValues = nConditionRangeValues;
		this.pConditionRangeValuesMin = pConditionRangeValuesMin;
		this.pConditionRangeValuesMax = pConditionRangeValuesMax;
	}

	public SMIR_IMP_DataConditioning_Ranges(Pointer peer) {
		super(peer);
	}

	public static class ByReference extends SMIR_IMP_DataConditioning_Ranges implements Structure.ByReference {
	}

	public static class ByValue extends SMIR_IMP_DataConditioning_Ranges implements Structure.ByValue {
	}

}
