/*
 * JNA mapping of the maximum-cap option, a one-byte flag and a double; SMIR_IMP_DataConditioning
 * embeds it inline as cCapMaximum.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SMIR_IMP_DataConditioning_CapMaximum extends Structure {

	public byte bCapMaximum;
	public double dCapMaximum;

	public SMIR_IMP_DataConditioning_CapMaximum() {
		super();
	}

	@Override
	protected List<String> getFieldOrder() {
		return Arrays.asList(new String[] { "bCapMaximum", "dCapMaximum" });
	}

	public SMIR_IMP_DataConditioning_CapMaximum(byte bCapMaximum,
			double dCapMaximum) {
		this.bCapMaximum = bCapMaximum;
		this.dCapMaximum = dCapMaximum;
	}

	/**
	 * Maps onto existing native memory, for example the cCapMaximum region of a conditioning
	 * structure, instead of allocating; the fields are filled when read() runs.
	 */
	public SMIR_IMP_DataConditioning_CapMaximum(Pointer peer) {
		super(peer);
	}

	public static class ByReference extends SMIR_IMP_DataConditioning_CapMaximum implements Structure.ByReference {
	}

	public static class ByValue extends SMIR_IMP_DataConditioning_CapMaximum implements Structure.ByValue {
	}
}
