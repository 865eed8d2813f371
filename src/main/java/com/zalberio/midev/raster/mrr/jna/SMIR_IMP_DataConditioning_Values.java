/*
 * JNA mapping of explicit-value conditioning: a count followed by a pointer to double data;
 * SMIR_IMP_DataConditioning embeds it inline as cValues.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.DoubleByReference;

import java.util.Arrays;
import java.util.List;

public class SMIR_IMP_DataConditioning_Values extends Structure {

	public int nConditionValues;
	/**
	 * Held as a native pointer, not an inline array, so the structure size stays the same whatever
	 * nConditionValues holds; the memory it points to must outlive any native use.
	 */
	public DoubleByReference pConditionValues;
	
	public SMIR_IMP_DataConditioning_Values() {
		super();
	}

	@Override
	protected List<String> getFieldOrder() {
		return Arrays.asList(new String[] { "nConditionValues", "pConditionValues" });
	}

	public SMIR_IMP_DataConditioning_Values(int nConditionValues,
			DoubleByReference pConditionValues) {
		this.nConditionValues = nConditionValues;
		this.pConditionValues = pConditionValues;
	}

	public SMIR_IMP_DataConditioning_Values(Pointer peer) {
		super(peer);
	}

	public static class ByReference extends SMIR_IMP_DataConditioning_Values implements Structure.ByReference {
	}

	public static class ByValue extends SMIR_IMP_DataConditioning_Values implements Structure.ByValue {
	}
}
