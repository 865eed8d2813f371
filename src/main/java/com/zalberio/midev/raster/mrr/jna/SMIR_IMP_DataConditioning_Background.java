/*
 * JNA mapping of the background-conversion option, a one-byte flag paired with a double value;
 * SMIR_IMP_DataConditioning embeds it inline.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SMIR_IMP_DataConditioning_Background extends Structure {

	public byte bConvert2Bkgd;
	/**
	 * Sits after the byte flag, so JNA's default alignment adds padding before it, and the pair
	 * must keep this order to match the native struct.
	 */
	public double dConvert2Bkgd;

	public SMIR_IMP_DataConditioning_Background() {
		super();
	}

	@Override
	protected List<String> getFieldOrder() {
		return Arrays.asList(new String[] { "bConvert2Bkgd", "dConvert2Bkgd" });
	}

	public SMIR_IMP_DataConditioning_Background(byte bConvert2Bkgd,
			double dConvert2Bkgd) {
		this.bConvert2Bkgd = bConvert2Bkgd;
		this.dConvert2Bkgd = dConvert2Bkgd;
	}

	public SMIR_IMP_DataConditioning_Background(Pointer peer) {
		super(peer);
	}

	public static class ByReference extends SMIR_IMP_DataConditioning_Background implements Structure.ByReference {
	}

	public static class ByValue extends SMIR_IMP_DataConditioning_Background implements Structure.ByValue {
	}
}
