/*
 * Carries a smoothing type and a smoothing level as two native ints; the stamp and triangulation
 * structures embed it to choose their smoothing.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SMIR_IMP_Smoothing extends Structure {
	/**  Either SMIR_SMOOTHTYPE_NONE, SMIR_SMOOTHTYPE_HIGH, SMIR_SMOOTHTYPE_MEDIUM, SMIR_SMOOTHTYPE_LOW 
	    Default = SMIR_SMOOTHTYPE_NONE */
	public int nType;
	public int nLevel;

	public SMIR_IMP_Smoothing() {
		super();
	}

	@Override
	protected List<String> getFieldOrder() {
		// Type comes before level, matching the native layout; swapping the two would make the
		// library read each value as the other.
		return Arrays.asList("nType", "nLevel");
	}

	/**
	* @param nType ( Either SMIR_SMOOTHTYPE_NONE, SMIR_SMOOTHTYPE_HIGH, SMIR_SMOOTHTYPE_MEDIUM, SMIR_SMOOTHTYPE_LOW <br>
	*     Default = SMIR_SMOOTHTYPE_NONE)<br>
	*/
	public SMIR_IMP_Smoothing(int nType, int nLevel) {
		this.nType = nType;
		this.nLevel = nLevel;
	}

	public SMIR_IMP_Smoothing(Pointer peer) {
		// Maps onto native memory already at peer instead of allocating new memory.
		super(peer);
	}

	public static class ByReference extends SMIR_IMP_Smoothing implements Structure.ByReference {
		
	}

	public static class ByValue extends SMIR_IMP_Smoothing implements Structure.ByValue {
		
	}
}
