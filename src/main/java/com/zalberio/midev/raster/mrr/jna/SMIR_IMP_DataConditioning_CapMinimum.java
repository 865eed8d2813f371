/*
 * JNA mapping of the minimum-cap option, a one-byte flag and a double; SMIR_IMP_DataConditioning
 * embeds it inline as cCapMinimum.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SMIR_IMP_DataConditioning_CapMinimum extends Structure {

	public byte bCapMinimum;
	public double dCapMinimum;

	public SMIR_IMP_DataConditioning_CapMinimum() {
		super();
	}

	@Override
	protected List<String> getFieldOrder() {
		// Flag first, then value: the same byte-then-double shape as the maximum cap, so the two
		// structures have equal native size and padding.
		return Arrays.asList(new String[] { "bCapMinimum", "dCapMinimum" });
	}

	public SMIR_IMP_DataConditioning_CapMinimum(byte bCapMinimum,
			double dCapMinimum) {
		this.bCapMinimum = bCapMinimum;
		this.dCapMinimum = dCapMinimum;
	}

	public SMIR_IMP_DataConditioning_CapMinimum(Pointer peer) {
		super(peer);
	}

	public static class ByReference extends SMIR_IMP_DataConditioning_CapMinimum implements Structure.ByReference {
	}

	public static class ByValue extends SMIR_IMP_DataConditioning_CapMinimum implements Structure.ByValue {
	}
}
